/*
 * Drives the reader's drawing toolbar. It reads themed images for every toolbar and submenu button
 * out of the shared theme dictionary, attaches click listeners to the fragment's widgets, and
 * turns each user action into a JavaScript call on the fragment's web view that creates, loads,
 * erases, saves or removes per-page drawing canvases. State is shared through fields on the
 * fragment (isPen, isHighlter, both palette flags, the color tag on highlightColorBtn, content
 * infos, iframe ids, saved drawing objects) and on the activity (isDrawingToolOn, isDrawingSaved,
 * isCloseTool, pager paging). The constructor loads the theme items before any setter can run, and
 * setUpDrawingToolItems must be called once the fragment's view exists. Most page calls branch on
 * two-page view, addressing the left and right pages separately.
 */
package com.telraria.magicbox.reader.drawingTool;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import org.json.JSONException;

/**
 * Class to call UI related operations for Drawing Tool
 */

public class DrawingToolUtils {

//  Activity Reference
    ReaderLaunchActivity readerAct;
//  Fragment Reference
    ReaderFragment readerFrag;

    /**
     * Theme entries cached from ReaderThemeParser.themeDict by setThemeItems. Any of them is null
     * when its key is absent, and every theme setter below first checks its own item and then does
     * nothing at all, so a missing key simply leaves that button with whatever image it already
     * had.
     */
    ThemeItem penItem, highlightItem, redSubMenuItem, yellowSubMenuItem, blueSubMenuItem,
              greenSubMenuItem, violetSubMenuItem, eraseAllItem, eraseSelectedItem, blueItem,
              redItem, closeItem, violetItem, greenItem, yellowItem, editItem, draggableItem,
              submenuViewItem, erasorItem;


    /**
     * Both references are stored before the theme items are read, because the setters later read
     * readerAct.readerThemeParser.imagesPath. The theme dictionary must already be filled when
     * this object is built, otherwise every cached item stays null and all theming becomes a
     * no-op.
     */
    public DrawingToolUtils(ReaderFragment readerFrag,ReaderLaunchActivity readerAct){
        this.readerAct = readerAct;
        this.readerFrag = readerFrag;
        setThemeItems();
    }

    /**
     * Each lookup is a plain map get, so a missing key yields null rather than an exception. The
     * catch only matters if the lookup itself throws, for example on a null themeDict; then every
     * item after the failing line keeps its previous value, which is null on the first call.
     */
    void setThemeItems() {
        try {
            penItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Pen");
            highlightItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Highlight");
            blueItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Color_Blue_Android");
            yellowItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Color_Yellow_Android");
            greenItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Color_Green_Android");
            redItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Color_Red_Android");
            violetItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Color_Violet_Android");
            erasorItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Erasor_Android");
            closeItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Close_Button");
            editItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Edit_Button");
            draggableItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Draggable_Button");
            blueSubMenuItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Blue_Tool");
            yellowSubMenuItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Yellow_Tool");
            redSubMenuItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Red_Tool");
            violetSubMenuItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Violet_Tool");
            greenSubMenuItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Green_Tool");
            eraseAllItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Submenu_Erase_All_Tool");
            // The erase-selected entry comes from an eraser-bar key, not from the submenu key
            // family used for the entries just above it.
            eraseSelectedItem = ReaderThemeParser.themeDict.get("DT_EraserBar_Eraser_Button");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }





    /**
     * The Button form picks the selected image when isenabled is true and the normal image
     * otherwise, then hands the path to UIUtil for loading. The path is imagesPath joined directly
     * to the theme's relative name with no separator added, so imagesPath has to end with its own
     * separator. Any failure is printed and the button keeps its old look.
     */
    void setPenBtnTheme(Button btn, boolean isenabled) {
        if (penItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = penItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = penItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The ImageButton overload uses the four-argument loader with a trailing null. In the normal
     * state it also clears the background. Without that, the highlight behind an icon that was
     * selected before would remain once the tool is deselected.
     */
    void setPenBtnTheme(ImageButton btn, boolean isenabled) {
        if (penItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = penItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = penItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                    btn.setBackground(null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Same selected/normal choice as the pen setter, driven by highlightItem. The Button form
     * never touches the background.
     */
    void setHighlightBtnTheme(Button btn, boolean isenabled) {
        if (highlightItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = highlightItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = highlightItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The ImageButton form clears the background in the normal state, the same as the pen, so the
     * highlighter looks flat when the pen is active.
     */
    void setHighlightBtnTheme(ImageButton btn, boolean isenabled) {
        if (highlightItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = highlightItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = highlightItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                    btn.setBackground(null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Red palette image for a Button. It is called with the palette button, so the current color
     * shows on it. true gives the selected image and false the normal one.
     */
    void setRedBtnTheme(Button btn, boolean isenabled) {
        if (redItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = redItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = redItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * ImageButton form of the red theme. Unlike the pen, highlighter and eraser setters, it leaves
     * the background as it is in both states.
     */
    void setRedBtnTheme(ImageButton btn, boolean isenabled) {
        if (redItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = redItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = redItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Green palette image for a Button. Green is also the fallback whenever the color tag is not
     * 1, 2, 3 or 5, so this setter runs for tag '4' and for any unexpected tag.
     */
    void setGreenBtnTheme(Button btn, boolean isenabled) {
        if (greenItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = greenItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = greenItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
    /**
     * ImageButton form of the green theme. The background is not cleared in either state.
     */
    void setGreenBtnTheme(ImageButton btn, boolean isenabled) {
        if (greenItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = greenItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = greenItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Yellow palette image, chosen for tag '2'. true gives the selected image, false the normal
     * one.
     */
    void setYellowBtnTheme(Button btn, boolean isenabled) {
        if (yellowItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = yellowItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = yellowItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * ImageButton form of the yellow theme. The background is left untouched.
     */
    void setYellowBtnTheme(ImageButton btn, boolean isenabled) {
        if (yellowItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = yellowItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = yellowItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Blue palette image, chosen for tag '3'. true gives the selected image, false the normal one.
     */
    void setBlueBtnTheme(Button btn, boolean isenabled) {
        if (blueItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = blueItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = blueItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * ImageButton form of the blue theme. The background is left untouched.
     */
    void setBlueBtnTheme(ImageButton btn, boolean isenabled) {
        if (blueItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = blueItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = blueItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Violet palette image, chosen for tag '5'. true gives the selected image, false the normal
     * one.
     */
    void setVioletBtnTheme(Button btn, boolean isenabled) {
        if (violetItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = violetItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = violetItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * ImageButton form of the violet theme. The background is left untouched.
     */
    void setVioletBtnTheme(ImageButton btn, boolean isenabled) {
        if (violetItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = violetItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = violetItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
    /**
     * Eraser image for a Button. true shows the selected image while the eraser palette is open.
     */
    void setEraserBtnTheme(Button btn, boolean isenabled) {
        if (erasorItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = erasorItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = erasorItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * ImageButton form of the eraser theme. It clears the background in the normal state, like the
     * pen and highlighter forms. closeErasorSelector also applies it to the eraseDrag button.
     */
    void setEraserBtnTheme(ImageButton btn, boolean isenabled) {
        if (erasorItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = erasorItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = erasorItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                    btn.setBackground(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Sets the close image and also colors the button text. The text colors are read from
     * editItem, not closeItem. If editItem is null, the exception is caught and printed after the
     * image load has already been started.
     */
    void setCloseBtnTheme(Button btn, boolean isenabled) {
        if (closeItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = closeItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse. The outer catch absorbs it, and the image load above has already been
                    // issued by then.
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getSelectedColor()));
                } else{
                    themeImgPath = closeItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Turns the edit button into text on a transparent background, colored with editItem's normal
     * text color. Both branches below apply the same normal color, so the value of isenabled does
     * not change the result.
     */
    void setEditBtnTheme(Button btn, boolean isenabled) {
        if (editItem != null) {
            try {
                AppUtil.getStringResourceByName(R.color.colorPrimary);
                // The inner try lets a bad or missing color fail without skipping the transparent
                // background that is set right after it.
                try {
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                btn.setBackgroundColor(readerAct.getResources().getColor(R.color.TRANSPARENT));
                if(isenabled){
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                } else {
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Image for the drag handle, selected or normal by isenabled.
     */
    void setDraggableTheme(Button btn, boolean isenabled) {
        if (draggableItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = draggableItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = draggableItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Blue entry of the color submenu. The color listeners call all five submenu setters together
     * so that exactly one entry shows its selected image.
     */
    void setSubMenuBlueTheme(Button btn, boolean isenabled) {
        if (blueSubMenuItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = blueSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = blueSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Yellow entry of the color submenu. It is selected only by the yellow listener and reset to
     * normal by the other four.
     */
    void setSubMenuYellowTheme(Button btn, boolean isenabled) {
        if (yellowSubMenuItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = yellowSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = yellowSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Red entry of the color submenu. It is selected only by the red listener and reset to normal
     * by the other four.
     */
    void setSubMenuRedTheme(Button btn, boolean isenabled) {
        if (redSubMenuItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = redSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = redSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Violet entry of the color submenu. It is selected only by the violet listener and reset to
     * normal by the other four.
     */
    void setSubMenuVioletTheme(Button btn, boolean isenabled) {
        if (violetSubMenuItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = violetSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = violetSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Green entry of the color submenu. setUpDrawingToolItems starts it selected, matching the
     * green fallback used for the palette button.
     */
    void setSubMenuGreenlTheme(Button btn, boolean isenabled) {
        if (greenSubMenuItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = greenSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = greenSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Erase-selected entry of the eraser submenu. It takes an ImageButton and does not clear the
     * background. setUpDrawingToolItems and the eraseDrag listener show it selected, and
     * showErasorSelector resets it to normal.
     */
    void setSubMenuEraseSelectedTheme(ImageButton btn, boolean isenabled) {
        if (eraseSelectedItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = eraseSelectedItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = eraseSelectedItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Button form of the erase-all theme, chosen by isenabled like the other submenu setters.
     */
    void setSubMenuEraseAllTheme(Button btn, boolean isenabled) {
        if (eraseAllItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = eraseAllItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                } else{
                    themeImgPath = eraseAllItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * ImageButton form of the erase-all theme, used for readerFrag.eraseAll, which is looked up as
     * an ImageButton. Erase-all is shown unselected whenever the eraser submenu is set up or
     * reopened.
     */
    void setSubMenuEraseAllTheme(ImageButton btn, boolean isenabled) {
        if (eraseAllItem != null) {
            try {
                String themeImgPath;
                if(isenabled){
                    themeImgPath = eraseAllItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                } else{
                    themeImgPath = eraseAllItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The mapping is the reverse of the other setters: isActive true loads closeItem's normal
     * image and false loads its selected image. Every call in this class passes true, so the close
     * button shows the normal image.
     */
    void setCloseDrawingToolBarTheme(Button closeDTBtn, boolean isActive) {
        if (closeItem != null) {
            try {
                String themeImgPath;
                if (isActive) {
                    themeImgPath = closeItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null, closeDTBtn, (readerAct.readerThemeParser.imagesPath + themeImgPath));
                } else {
                    themeImgPath = closeItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null, closeDTBtn, (readerAct.readerThemeParser.imagesPath + themeImgPath));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }





    /**
     * Applies the starting themes to the edit and close buttons and attaches every toolbar
     * listener. Along the way it looks up the erase and color submenu buttons in readerFrag.view
     * and stores them on the fragment, so the view must be inflated before this call. The submenu
     * starts with green selected and erase-selected highlighted.
     */
    public void setUpDrawingToolItems() {
            //Set the Edit Button theme
        setEditBtnTheme(readerFrag.editTool, true);
        // Passing true here yields closeItem's normal image, given the reversed mapping in
        // setCloseDrawingToolBarTheme.
        setCloseDrawingToolBarTheme(readerFrag.closeToolBtn,true);
        //EDIT/SAVE Button Event Listener - Launches the Drawing Tool or passes the drawing status to the page
        readerFrag.editTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption works as a two-state switch, compared ignoring case: the edit string
                // launches the tool, and the save string pushes the pages' canvas data to the page
                // script. Any other caption does nothing. enableDrawingTool changes the caption to
                // save, and the save dialog and view mode set it back to edit.
                if (readerFrag.editTool.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.drawing_tool_edit))) {

                    //Disable Pager
                    readerAct.pager.setPagingEnabled(false);

                    //Check if Page is Zoomed in and accordingly Zoom Out
                    boolean didZoomOut = false;

                    // zoomOut steps out one level and returns true while it could still do so, so
                    // this loop runs until the page is fully zoomed out. didZoomOut records that at
                    // least one step ran.
                    while (readerFrag.readerWebView.zoomOut()) {
                        System.out.print("Zooming Out");
                        didZoomOut = true;
                    }

                    // new Handler() binds to the looper of the calling thread, here the UI thread
                    // of the click, so enableDrawingTool still runs on that thread one second
                    // later. When no zoom step ran, the tool launches at once without any wait.
                    if (didZoomOut) {
                        //Delay Drawing Tool Launch by 1000 ms
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Launch Drawing Tool
                                enableDrawingTool();
                            }
                        }, 1000);
                    } else {
                        //Launch Drawing Tool
                        enableDrawingTool();
                    }

                } else if (readerFrag.editTool.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.drawing_tool_save))) {


                        /* Pass the current drawing status of the pages to the page script */

                    readerAct.isActionDrawingButton = false;


                    // left_data and right_data stay null when no drawing object exists. String
                    // concatenation then sends the word null inside quotes to the script. The
                    // content ids start empty and stay empty when a page has no content info.
                    try {
                        String left_data = null, right_data = null, id1 = "", id2 = "";

                        if (readerFrag.leftPageDrawObj != null) {
                            // get throws JSONException when the key is absent. That skips the
                            // script call and the caption update, but isDrawingSaved below is
                            // still set, because it sits after the catch.
                            left_data = (String) readerFrag.leftPageDrawObj.get("data"); //Left Page Canvas Data
                        }

                        if (readerFrag.rightPageDrawObj != null) {
                            right_data = (String) readerFrag.rightPageDrawObj.get("data"); //Right Page Canvas Data
                        }
                        if (readerFrag.contentInfo2 != null) {
                            id2 = readerFrag.contentInfo2.getContentID(); //Right Page Content ID
                            // A table-of-contents page is sent with an empty id; for example, a
                            // contentInfo2 id of TOC becomes id2 = ''.
                            if (id2.equalsIgnoreCase("toc")) {
                                id2 = "";
                            }
                        }
                        if (readerFrag.contentInfo != null) {
                            id1 = readerFrag.contentInfo.getContentID(); //Left Page Content/Spine ID
                            if (id1.equalsIgnoreCase("toc")) {
                                id1 = "";
                            }
                        }
                        // In two-page view, a single call carries six quoted arguments in this
                        // order: left id, left iframe id, left data, right id, right iframe id,
                        // right data. Single-page view sends only the first three.
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {

                            //Passing Left and Right Page Canvas Data against respective Content/Spine ID's
                            readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatusOnTwoPage(" + "'" + id1 + "','" + readerFrag.iFrameid + "','" + left_data + "','" + id2 + "','" + readerFrag.iFrameid2 + "','" + right_data + "');");
                        } else {

                            //Passing Left Page Canvas Data against respective Content/Spine ID
                            readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatus(" + "'" + id1 + "','" + readerFrag.iFrameid + "','" + left_data + "');");
                        }


                        // enableDrawingTool sets isViewMode false, so after a save in an editing
                        // session the caption stays on the save text and the next press saves
                        // again. It switches back to the edit text only when view mode is on, as
                        // setDefaultDrawingTool sets it.
                        if (readerFrag.isViewMode)
                            readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
                        else
                            readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_save));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    //Allowing Drawing Tool Menu to Close after Save
                    readerAct.isDrawingSaved = true;


                }
            }
        });

        //PEN SELECTION Event Listener- Allows user to select from Pen and Highlighter
        readerFrag.penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Setting enable status of Pen as true and Highlighter as false
                readerFrag.isPen = true;
                // Pen and highlighter are kept exclusive by setting both flags on every press.
                readerFrag.isHighlter = false;

                //Closing any open Pallets
                closeDefaultColorSelector();
                // Closing both palettes first also resets their toggle flags, so the next press on
                // a palette button opens it rather than closes it.
                closeErasorSelector();

                //Checks if View is TwoPage or not
                if (HTMLPageCreator.isTwoPageView(readerAct)) {

                    //Left Page Content Info is present
                    if (readerFrag.contentInfo != null) {

                        //Passing Content/Spine ID, iframeId and Color Code to the page script
                        //Enables user to draw over the canvas using a Pen
                        readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                    // Each side is addressed only when its content info exists. The single-page
                    // branch uses contentInfo without a check, so it must be set before the pen is
                    // chosen. The color code is highlightColorBtn's tag, so the tag must already
                    // be set or toString throws.
                    if (readerFrag.contentInfo2 != null) {

                        //Passing Content/Spine ID, iframeId and Color Code to the page script
                        //Enables user to draw over the canvas using a Pen
                        readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                } else {

                    //Passing Content/Spine ID, iframeId and Color Code to the page script
                    //Enables user to draw over the canvas using a Pen
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }

                //Setting theme for Pen Pallet
                setPenBtnTheme(readerFrag.penBtn, true);

                //Setting theme for Highlighter Pallet
                setHighlightBtnTheme(readerFrag.highlighterBtn, false);
            }
        });

        //HIGHLIGHT SELECTION Event Listener - Allows user to select from Pen and Highlighter
        readerFrag.highlighterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 //Setting enable status of Pen as false and Highlighter as true
                readerFrag.isHighlter = true;
                // Mirror of the pen listener: the same palette closing, the highlight script
                // functions instead of the pen ones, and the two button themes swapped.
                readerFrag.isPen = false;

                //Closing any open Pallets
                closeDefaultColorSelector();
                // Closing the palettes here keeps a palette from staying open over the page once
                // the tool changes.
                closeErasorSelector();

               //Checks if View is TwoPage or not
                if (HTMLPageCreator.isTwoPageView(readerAct)) {

                    //Left Page Content Info is present
                    if (readerFrag.contentInfo != null) {

                        //Passing Content/Spine ID, iframeId and Color Code to the page script
                        //Enables user to draw over the canvas using a Highlighter
                        readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                    if (readerFrag.contentInfo2 != null) {

                        //Passing Content/Spine ID, iframeId and Color Code to the page script
                        //Enables user to draw over the canvas using a Highlighter
                        readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                } else {

                   //Passing Content/Spine ID, iframeId and Color Code to the page script
                    //Enables user to draw over the canvas using a Highlighter
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }

                //Setting theme for Pen Pallet
                setPenBtnTheme(readerFrag.penBtn, false);

                //Setting theme for Highlighter Pallet
                setHighlightBtnTheme(readerFrag.highlighterBtn, true);
            }
        });

        //HIGHLIGHT COLOR SELECTION Pallet Event Listener
        readerFrag.highlightColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Close Erasor Pallet(if open)
                closeErasorSelector();
                // isColorPalletOpen is true while the palette is hidden and false while it is
                // shown, so true here means open it. Example: after a close, the flag is true, so
                // a press shows the palette and sets the flag false; the next press then takes
                // closeColorSelector.
                if (readerFrag.isColorPalletOpen) {

                    //Show Colour Pallet Menu
                    showColorSelector();

                } else {

                    //Close Color Pallet Menu
                    closeColorSelector();
                }
            }
        });


        //ERASOR Pallet Event Listener
        readerFrag.erasorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Close Default Colour Pallet(if open)
                closeDefaultColorSelector();
                // Same toggle scheme as the color palette: isErasorPalletOpen is true while the
                // eraser palette is hidden, so true means this press shows it.
                if (readerFrag.isErasorPalletOpen) {

                    //Show Erasor Pallet Menu
                    showErasorSelector();

                } else {

                    //Close Erasor Pallet Menu
                    closeErasorSelector();


                    // Closing the eraser palette from its own button sends the current tool to the
                    // page again, because erase-selected switches the canvas into erasing. isPen
                    // and isHighlter are tested separately, so both scripts would be sent if both
                    // flags were true.
                    if (readerFrag.isPen) {

                        //Setting theme for Pen Pallet
                        setPenBtnTheme(readerFrag.penBtn, true);
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {
                            if (readerFrag.contentInfo != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                            if (readerFrag.contentInfo2 != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                        } else {
                            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }
                    }
                    if (readerFrag.isHighlter) {
                        //Setting theme for Highlighter Pallet
                        setHighlightBtnTheme(readerFrag.highlighterBtn, true);
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {
                            if (readerFrag.contentInfo != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                            if (readerFrag.contentInfo2 != null) {

                                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                        } else {

                            readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }
                    }
                }


            }
        });

        //ERASE ALL Event Listener
        //Checks whether the page has a drawing before erasing it.
        readerFrag.eraseAll = (ImageButton) readerFrag.view.findViewById(R.id.erase_all);
        // These two buttons are looked up here and again in showErasorSelector. Both lookups store
        // the results on the fragment, where closeErasorSelector reads eraseDrag.
        readerFrag.eraseDrag = (ImageButton) readerFrag.view.findViewById(R.id.erase_drag);


        // Starting state of the eraser submenu: erase-all normal and erase-selected selected.
        setSubMenuEraseAllTheme(readerFrag.eraseAll, false);
        setSubMenuEraseSelectedTheme(readerFrag.eraseDrag, true);
        // Erase-all only asks the page script whether a drawing exists; nothing is erased here.
        // The iframe ids are built from pageIndex, not from the iFrameid fields: with pageIndex 4,
        // the left frame is iframe5 and the right is iframe6. Two-page calls send four arguments,
        // with empty strings for a missing side, and single-page calls send two.
        readerFrag.eraseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Checks if View is TwoPage or not
                if (HTMLPageCreator.isTwoPageView(readerAct)) {

                    //If right page contentInfo object is not null
                    if (readerFrag.contentInfo2 != null) {

                        //Send Content/Spine ID's and iframe id's to the page script to check if any Drawing/Text is present or not
                        readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing(" + "'" + (readerFrag.contentInfo != null ? readerFrag.contentInfo.getContentID() : "") + "','iframe" + (readerFrag.pageIndex + 1) + "','" + readerFrag.contentInfo2.getContentID() + "','iframe" + (readerFrag.pageIndex + 2) + "')");
                    } else if (readerFrag.contentInfo != null) {

                        //Send Content/Spine ID and iframe id to the page script to check if any Drawing/Text is present or not
                        readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','iframe" + (readerFrag.pageIndex + 1) + "','','')");

                    }
                } else {

                    //Send Content/Spine ID and iframe id to the page script to check if any Drawing/Text is present or not
                    readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','iframe" + (readerFrag.pageIndex + 1) + "')");
                }
            }
        });

        //ERASE SELECTION Event Listener
        //Switches the canvas of the page to erasing mode
        readerFrag.eraseDrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Checks if view is TwoPage or NOT
                if (HTMLPageCreator.isTwoPageView(readerAct)) {

                    //If left page contentInfo object is not null
                    if (readerFrag.contentInfo != null) {

                        //Enable erasing over the left page canvas
                        readerFrag.readerWebView.loadUrl("javascript:eraseDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                    }
                    // The right page is handled independently of the left, so erasing is enabled
                    // on whichever sides have content. The erase-selected button is then shown
                    // selected in all cases.
                    if (readerFrag.contentInfo2 != null) {

                        //Enable erasing over the right page canvas
                        readerFrag.readerWebView.loadUrl("javascript:eraseDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                    }
                } else {

                    //Enable erasing over the page canvas
                    readerFrag.readerWebView.loadUrl("javascript:eraseDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                }

                //Setting the theme for Erase Selected Pallet
                setSubMenuEraseSelectedTheme(readerFrag.eraseDrag, true);


            }
        });

        //CLOSE BUTTON Event Listener
        //Asks to discard an unsaved drawing, then closes Drawing Tool
        readerFrag.closeToolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before the unsaved check, so they hold whichever dialog
                // answer is picked; closeDrawingTool later clears isCloseTool. isDrawingSaved is
                // set true only by the save branch of the edit listener and cleared by
                // closeDrawingTool, so after a save the tool closes without asking.
                readerAct.isActionDrawingButton = false;
                readerAct.isCloseTool = true;

                if (!readerAct.isDrawingSaved) {
                     // The first listener belongs to the YES answer and discards the drawing by
                     // closing the tool. The NO listener keeps the tool open, closes the eraser
                     // palette, and highlights the pen again, or the highlighter when the pen flag
                     // is false.
                     UIUtil.showAlertDialog(readerAct, -1, readerAct.getString(R.string.app_name), readerAct.getString(R.string.erase_drawing), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //Closes Drawing Tool Menu
                            closeDrawingTool();

                            UIUtil.dismissDialog();
                        }
                    }, readerAct.getResources().getString(R.string.YES), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeErasorSelector();

                            //Setting theme for Pen Pallet
                            if (readerFrag.isPen) {
                                setPenBtnTheme(readerFrag.penBtn, true);
                            } else {
                                //Setting theme for Highlighter Pallet
                                setHighlightBtnTheme(readerFrag.highlighterBtn, true);
                            }
                            UIUtil.dismissDialog();
                        }
                    }, readerAct.getResources().getString(R.string.NO), null, null, true);

                } else {

                    //Closes Drawing Tool Menu
                    closeDrawingTool();
                }

            }
        });


        //COLOR SELECTION Pallet Event Listeners
        // Widgets for Color Selection in the SUBMENU PANE
        readerFrag.redColor = (Button) readerFrag.view.findViewById(R.id.select_red);
        // The color buttons are looked up before their themes are applied and their listeners
        // attached. All five must exist in the view, or the calls below throw.
        readerFrag.yellowColor = (Button) readerFrag.view.findViewById(R.id.select_yellow);
        readerFrag.blueColor = (Button) readerFrag.view.findViewById(R.id.select_blue);
        readerFrag.greenColor = (Button) readerFrag.view.findViewById(R.id.select_green);
        readerFrag.violetColor = (Button) readerFrag.view.findViewById(R.id.select_violet);

        // Green starts as the selected submenu entry, which matches the green branch used when the
        // palette button's tag is none of 1, 2, 3 or 5.
        setSubMenuRedTheme(readerFrag.redColor, false);
        setSubMenuYellowTheme(readerFrag.yellowColor, false);
        setSubMenuBlueTheme(readerFrag.blueColor, false);
        setSubMenuGreenlTheme(readerFrag.greenColor, true);
        setSubMenuVioletTheme(readerFrag.violetColor, false);

        //RED COLORING Event Listener
        //Enables user to highlight/draw over the page with Color Red
        readerFrag.redColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tag codes used throughout: '1' red, '2' yellow, '3' blue, '4' green, '5' violet.
                // The tag is both the color code sent to the page scripts and the key for choosing
                // the palette button's theme.
                readerFrag.highlightColorBtn.setTag("1");
                // The palette button switches to the selected red image. The five submenu calls
                // then leave exactly red selected, and closeColorSelector sends the active tool to
                // the page again with the new code.
                setRedBtnTheme(readerFrag.highlightColorBtn, true);

                setSubMenuRedTheme(readerFrag.redColor, true);
                setSubMenuYellowTheme(readerFrag.yellowColor, false);
                setSubMenuBlueTheme(readerFrag.blueColor, false);
                setSubMenuGreenlTheme(readerFrag.greenColor, false);
                setSubMenuVioletTheme(readerFrag.violetColor, false);

                //Closing Color Pallet Menu
                closeColorSelector();
            }
        });

        //YELLOW COLORING Event LIstener
        //Enables user to highlight/draw over the page with Color Yellow
        readerFrag.yellowColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yellow is code '2'. The rest of this listener follows the same pattern as red.
                readerFrag.highlightColorBtn.setTag("2");


                setYellowBtnTheme(readerFrag.highlightColorBtn, true);

                setSubMenuRedTheme(readerFrag.redColor, false);
                setSubMenuYellowTheme(readerFrag.yellowColor, true);
                setSubMenuBlueTheme(readerFrag.blueColor, false);
                setSubMenuGreenlTheme(readerFrag.greenColor, false);
                setSubMenuVioletTheme(readerFrag.violetColor, false);

                //Closing Color Pallet Menu
                closeColorSelector();
            }
        });
        //BLUE COLORING Event LIstener
        //Enables user to highlight/draw over the page with Color Blue
        readerFrag.blueColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Blue is code '3', the value that showColorSelector and the other tag checks map
                // to the blue theme.
                readerFrag.highlightColorBtn.setTag("3");

                setBlueBtnTheme(readerFrag.highlightColorBtn, true);

                setSubMenuRedTheme(readerFrag.redColor, false);
                setSubMenuYellowTheme(readerFrag.yellowColor, false);
                setSubMenuBlueTheme(readerFrag.blueColor, true);
                setSubMenuGreenlTheme(readerFrag.greenColor, false);
                setSubMenuVioletTheme(readerFrag.violetColor, false);

                //Closing Color Pallet Menu
                closeColorSelector();

            }
        });

        //GREEN COLORING Event LIstener
        //Enables user to highlight/draw over the page with Color Green
        readerFrag.greenColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Green is code '4'. The tag checks have no explicit '4' branch, so green is
                // reached through their fallback.
                readerFrag.highlightColorBtn.setTag("4");
                setGreenBtnTheme(readerFrag.highlightColorBtn, true);
                setSubMenuRedTheme(readerFrag.redColor, false);
                setSubMenuYellowTheme(readerFrag.yellowColor, false);
                setSubMenuBlueTheme(readerFrag.blueColor, false);
                setSubMenuGreenlTheme(readerFrag.greenColor, true);
                setSubMenuVioletTheme(readerFrag.violetColor, false);

                //Closing Color Pallet Menu
                closeColorSelector();
            }
        });

        //VIOLET COLORING Event LIstener
        //Enables user to highlight/draw over the page with Color Violet
        readerFrag.violetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Violet is code '5'. Like the other color listeners, it ends by closing the
                // palette, which applies the color to the current tool.
                readerFrag.highlightColorBtn.setTag("5");
                setVioletBtnTheme(readerFrag.highlightColorBtn, true);
                setSubMenuRedTheme(readerFrag.redColor, false);
                setSubMenuYellowTheme(readerFrag.yellowColor, false);
                setSubMenuBlueTheme(readerFrag.blueColor, false);
                setSubMenuGreenlTheme(readerFrag.greenColor, false);
                setSubMenuVioletTheme(readerFrag.violetColor, true);

                //Closing Color Pallet Menu
                closeColorSelector();

            }
        });


    }

    /**
     * Method to show the Drawing Tool
     */
    public void showDrawingTool() {
        // The activity flags are set before the layout becomes visible. The layout's touches go to
        // the fragment's drawingToolDragHandler. isDrawingToolVisible is set last, after the
        // listener is installed.
        readerAct.isDrawingToolOn = true;
        RelativeLayout drawingTool = (RelativeLayout) readerFrag.view.findViewById(R.id.drawing_tool);
        drawingTool.setVisibility(View.VISIBLE);

        Button draggabletDrawingBtn = (Button) readerFrag.view.findViewById(R.id.drag);

        drawingTool.setOnTouchListener(readerFrag.drawingToolDragHandler);

        readerAct.isDrawingToolVisible = true;
    }

    /**
     * Method to close the Drawing Tool
     */
    public void closeDrawingTool() {

            // Reverses showDrawingTool and enableDrawingTool: it hides the toolbar, allows pager
            // swiping again, clears the on and close flags, hides both palettes, and asks the page
            // to remove every canvas whose content info exists. isDrawingSaved is cleared last, so
            // the next session starts as unsaved.
            RelativeLayout drawingTool = (RelativeLayout) readerFrag.view.findViewById(R.id.drawing_tool);
            drawingTool.setVisibility(View.GONE);
            readerAct.isDrawingToolVisible = false;
            readerAct.pager.setPagingEnabled(true);
            readerAct.isDrawingToolOn = false;
            readerAct.isCloseTool = false;
            closeDefaultColorSelector();
            closeErasorSelector();

            // Every removal is skipped for a page whose content info is null, in single-page view
            // as well.
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                }
            } else {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:removeCanvas(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                }
            }
        readerAct.isDrawingSaved = false;
    }

    /**
     * Method to display the Color Pallet for Highlighted Drawing
     */
    public void showColorSelector() {
        // Shows the palette and switches the palette button to its selected image for the current
        // tag. Any tag other than 1, 2, 3 or 5 uses green. While the palette is open, the active
        // tool button drops to its normal image.
        LinearLayout colorLayout = readerFrag.colorLayout;
        colorLayout.setVisibility(View.VISIBLE);

        //Setting Colour Pallet Menu's Theme
        if (readerFrag.highlightColorBtn.getTag().equals("1")) {
            setRedBtnTheme(readerFrag.highlightColorBtn, true);
        } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
            setBlueBtnTheme(readerFrag.highlightColorBtn, true);
        } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
            setYellowBtnTheme(readerFrag.highlightColorBtn, true);
        } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
            setVioletBtnTheme(readerFrag.highlightColorBtn, true);
        } else {
            setGreenBtnTheme(readerFrag.highlightColorBtn, true);
        }

        //Setting Color Pallet Menu's Status to CLOSED
        readerFrag.isColorPalletOpen = false;
        if (readerFrag.isPen) {
            setPenBtnTheme(readerFrag.penBtn, false);
        } else {
            setHighlightBtnTheme(readerFrag.highlighterBtn, false);
        }


    }

    /**
     * Method to hide the Color Pallet for Highlighted Drawing
     */
    public void closeDefaultColorSelector() {
        // Does nothing when the palette is not visible, so repeated calls leave the palette button
        // theme and the flag untouched. The flag flips to true only on an actual close.
        LinearLayout colorLayout = readerFrag.colorLayout;
        if (colorLayout.getVisibility() == View.VISIBLE) {
            colorLayout.setVisibility(View.GONE);
            //Setting Colour Pallet Menu's Theme
            if (readerFrag.highlightColorBtn.getTag().equals("1")) {
                setRedBtnTheme(readerFrag.highlightColorBtn, false);
            } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
                setBlueBtnTheme(readerFrag.highlightColorBtn, false);
            } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
                setYellowBtnTheme(readerFrag.highlightColorBtn, false);
            } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
                setVioletBtnTheme(readerFrag.highlightColorBtn, false);
            } else {
                setGreenBtnTheme(readerFrag.highlightColorBtn, false);
            }

            //Setting Color Pallet Menu's Status to OPEN
            readerFrag.isColorPalletOpen = true;

        }
    }

    /**
     * Method to hide the Color Pallet and re-apply the selected Pen/Highlighter with the chosen color
     */
    public void closeColorSelector() {
        // Hides the palette, then sends the active tool to the page again with the current tag, so
        // a newly chosen color takes effect. Both blocks run if both flags are true, and neither
        // runs if both are false.
        closeDefaultColorSelector();
        if (readerFrag.isPen) {
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }

            setPenBtnTheme(readerFrag.penBtn, true);
        }
        if (readerFrag.isHighlter) {
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {

                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {

                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }
            setHighlightBtnTheme(readerFrag.highlighterBtn, true);
        }
    }

    /**
     * Method to display the Erasor Pallet for Erasing Drawing and Text
     */
    public void showErasorSelector() {
        // Looks up the eraser buttons again and stores them on the fragment. It then shows the
        // eraser palette with the eraser button selected and both submenu entries normal, and
        // records the palette as shown by setting isErasorPalletOpen to false.
        LinearLayout erasorLayout = (LinearLayout) readerFrag.view.findViewById(R.id.erasor_selector);

        //Widgets to perform operation such as ERASE ALL and ERASE SELECTED for Erasor Submenu Pane
        readerFrag.eraseAll = (ImageButton) readerFrag.view.findViewById(R.id.erase_all);
        readerFrag.eraseDrag = (ImageButton) readerFrag.view.findViewById(R.id.erase_drag);
        erasorLayout.setVisibility(View.VISIBLE);
        setEraserBtnTheme(readerFrag.erasorBtn, true);
        setSubMenuEraseAllTheme(readerFrag.eraseAll,false);
        setSubMenuEraseSelectedTheme(readerFrag.eraseDrag,false);
        readerFrag.isErasorPalletOpen = false;
    }

    /**
     * Method to hide the Erasor Pallet for Erasing Drawing and Text
     */
    public void closeErasorSelector() {
        // Unlike closeDefaultColorSelector, this runs unconditionally and hides the layout even
        // when it is already hidden. eraseDrag receives the eraser item's normal image. eraseDrag
        // must already be looked up, as setUpDrawingToolItems does, or the background call below
        // throws.
        LinearLayout erasorLayout = (LinearLayout) readerFrag.view.findViewById(R.id.erasor_selector);
        erasorLayout.setVisibility(View.GONE);
        setEraserBtnTheme(readerFrag.erasorBtn, false);
        // setEraserBtnTheme clears the background only when erasorItem exists. These explicit
        // calls clear it either way.
        readerFrag.erasorBtn.setBackground(null);
        setEraserBtnTheme(readerFrag.eraseDrag, false);
        readerFrag.eraseDrag.setBackground(null);
        readerFrag.isErasorPalletOpen = true;
    }


    /**
     * Method called on Edit Button Click to initialize the Drawing Tool at the Same instance of the Book
     */
    public void enableDrawingTool() {
        //Displays the Drawing Tool
        showDrawingTool();

        //Displays the close tool button
        readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
        // Order matters here. The toolbar is shown and its buttons are reset first, then each
        // page's canvas is removed and reloaded, or created fresh, and only then is a tool armed
        // on it. A pen or highlight script needs the canvas to exist.
        readerFrag.editTool.setVisibility(View.VISIBLE);

        setCloseDrawingToolBarTheme(readerFrag.closeToolBtn, true);
        // The save caption makes the next press on the edit button take its save branch.
        readerFrag.editTool.setText(R.string.drawing_tool_save);

        // isViewMode false reaches the load scripts below as the quoted string 'false'.
        readerFrag.isViewMode = false;

        //Enable and UN-Highlight Pen Button
        readerFrag.penBtn.setEnabled(true);

        // Every tool button starts enabled and unselected. The block at the end selects the pen or
        // the highlighter again from the flags.
        setPenBtnTheme(readerFrag.penBtn, false);

        //Enable and UN-Highlight Highlighter Button
        readerFrag.highlighterBtn.setEnabled(true);
        setHighlightBtnTheme(readerFrag.highlighterBtn, false);


        //Enable and UN-Highlight Erase Button
        readerFrag.erasorBtn.setEnabled(true);
        setEraserBtnTheme(readerFrag.erasorBtn, false);

        //Enable and UN-Highlight Highlighter Color Pallet Button
        readerFrag.highlightColorBtn.setEnabled(true);


        // The palette button shows the normal image for the current tag, with the green fallback
        // for '4' or any unexpected tag.
        if (readerFrag.highlightColorBtn.getTag().equals("1")) {
            setRedBtnTheme(readerFrag.highlightColorBtn, false);
        } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
            setBlueBtnTheme(readerFrag.highlightColorBtn, false);
        } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
            setYellowBtnTheme(readerFrag.highlightColorBtn, false);
        } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
            setVioletBtnTheme(readerFrag.highlightColorBtn, false);
        } else {
            setGreenBtnTheme(readerFrag.highlightColorBtn, false);
        }


        //Checks if Two-Column view is enabled or not
        if (HTMLPageCreator.isTwoPageView(readerAct)) {

            //Checks to see if left page content info is not null
            if (readerFrag.contentInfo != null) {

                //If Drawing is previously present over canvas
                if (readerFrag.leftPageDrawObj != null) {

                    // Remove previous instance of Canvas
                    readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "');");

                    //Load Drawing from JSON OBJECT
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");

                } else {
                    // Reached when no saved drawing exists for the left page, so a fresh canvas is
                    // created. The other branch removes any old canvas and embeds
                    // leftPageDrawObj's JSON text unquoted, so it arrives as a JavaScript object
                    // literal.
                    readerFrag.readerWebView.loadUrl("javascript:createCanvas(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "');");
                }
            }

            //Checks to see if right page content info is not null
            if (readerFrag.contentInfo2 != null) {

                //If Drawing is previously present over canvas
                if (readerFrag.rightPageDrawObj != null) {

                    //Remove previous instance of Canvas
                    readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas(" + "'" + (readerFrag.contentInfo2.getContentID()) + "','" + readerFrag.iFrameid2 + "');");

                    //Load Drawing from JSON OBJECT
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage(" + "'" + (readerFrag.contentInfo2.getContentID()) + "','" + readerFrag.iFrameid2 + "'," + readerFrag.rightPageDrawObj + ",'" + readerFrag.isViewMode + "');");

                } else {
                    // The same createCanvas function serves both sides; only the content id and
                    // iframe id tell them apart.
                    readerFrag.readerWebView.loadUrl("javascript:createCanvas(" + "'" + (readerFrag.contentInfo2.getContentID()) + "','" + readerFrag.iFrameid2 + "');");
                }
            }

            //If left page content info is not null
            if (readerFrag.contentInfo != null) {

                //Apply pen drawing over canvas
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

            }

            //If right page content info is not null
            if (readerFrag.contentInfo2 != null) {

                //Apply pen drawing over canvas
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }

        }
        //Else this is one page view
        else {

            //If previous Drawing is Present
            if (readerFrag.leftPageDrawObj != null) {

                //Remove previous instance of canvas
                readerFrag.readerWebView.loadUrl("javascript:removeCanvas(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "');");

                //Load Drawing from JSON OBJECT
                readerFrag.readerWebView.loadUrl("javascript:loadDrawing(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");


            } else {
                // In single-page view, contentInfo is used without a null check in both branches,
                // so it must be set before the tool is enabled.
                readerFrag.readerWebView.loadUrl("javascript:createCanvas(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "');");
            }

            //Apply pen drawing over canvas
            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");


        }


        // The pen scripts sent above are followed here by the script for the selected tool. A
        // highlighter selection replaces the pen mode just armed, and when neither flag is true
        // the pen becomes the default.
        if (readerFrag.isPen) {

            //Setting theme for Pen Pallet
            setPenBtnTheme(readerFrag.penBtn, true);
            // The two flags are rewritten so exactly one is true after the tool is enabled.
            readerFrag.isHighlter = false;
            readerFrag.isPen = true;
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

            }
        } else if (readerFrag.isHighlter) {

            //Setting theme for Highlighter Pallet
            setHighlightBtnTheme(readerFrag.highlighterBtn, true);

            // The flags are set together again so the highlighter stays the only active tool.
            readerFrag.isHighlter = true;
            readerFrag.isPen = false;


            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

                }
                if (readerFrag.contentInfo2 != null) {

                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

                }
            } else {

                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

            }

        } else {
            //Setting theme for Pen Pallet
            setPenBtnTheme(readerFrag.penBtn, true);
            // Fallback for the case where neither flag was set: the pen is selected and both flags
            // are made consistent.
            readerFrag.isHighlter = false;
            readerFrag.isPen = true;
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");

            }

        }

    }

    /**
     * Method to display the Save and Discard Menu while Closing the Drawing Tool Menu
     */
    public void showCloseAndSaveDialog(final boolean isDrawingButtonClicked){

        // Both palettes are closed first. closeColorSelector also sends the active tool script to
        // the page again before the dialog opens.
        closeColorSelector();
        closeErasorSelector();
        // The flag is stored on the fragment because the NO listener and the YES path read or
        // clear it after this method has returned.
        readerFrag.mIsDrawingButtonClicked = isDrawingButtonClicked;

        // Logs the current isViewMode value at error level.
        AppLogs.e(readerFrag.isViewMode+" isViewMode");

        //Checks if the drawing button is clicked
        if (readerFrag.mIsDrawingButtonClicked) {
            //Enables Pager
            readerAct.pager.setPagingEnabled(true);

            //Show Dialog asking if to save or not
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.save_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    //Checks if View is TwoPage or not
                    if (HTMLPageCreator.isTwoPageView(readerAct)) {
                        // The third save argument is a page index: the left page gets pageIndex
                        // and the right gets pageIndex + 1, so pageIndex 6 saves as 6 and 7. The
                        // parentheses on the right make it an integer sum; without them
                        // concatenation would produce 61.
                        if (readerFrag.contentInfo != null) {

                            //Save Drawing Canvas Data of the left page
                            readerFrag.readerWebView.loadUrl("javascript:saveDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.pageIndex + "');");
                        }

                        //If right page content info is not null
                        if (readerFrag.contentInfo2 != null) {

                            //Save Drawing Canvas Data of the right page
                            readerFrag.readerWebView.loadUrl("javascript:saveDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + (readerFrag.pageIndex + 1) + "');");

                        }
                    } else {

                        //Save Drawing Canvas Data of the page
                        readerFrag.readerWebView.loadUrl("javascript:saveDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.pageIndex + "');");

                    }
                    //Mark that the page has a Drawing
                    readerFrag.isDrawingPresent = true;
                     // After saving, the caption returns to the edit text and the click flag is
                     // cleared, while the toolbar stays shown.
                     readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
                    readerFrag.mIsDrawingButtonClicked = false;
                    //Dismiss Dialog
                    UIUtil.dismissDialog();
                    UIUtil.showToast(AppUtil.getStringResourceByName(R.string.drawing_saved));
                }
            }, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO resets the caption and passes the stored flag, which is true on this
                    // path, so closeExistingDrawingTool removes the canvases and closes the tool.
                    readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
                    closeExistingDrawingTool(readerFrag.mIsDrawingButtonClicked);
                    UIUtil.dismissDialog();

                }
            }, AppUtil.getStringResourceByName(R.string.text_no), null, null, false);
        }else{
                // Without a drawing-button click, only a single OK notice is shown. Its listener
                // closes the eraser palette again before dismissing.
                UIUtil.showAlertDialog(readerAct, -1,AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.no_drawing), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        closeErasorSelector();

                        UIUtil.dismissDialog();
                    }
                }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

            }
        }

    /**
     * Method to call while Closing the Existing Instance of Drawing Tool
     * @param closeTool -Boolean Value Specifiying to close or not close the Drawing Tool
     */
    public void closeExistingDrawingTool(boolean closeTool) {
        //Remove previous instance of canvas

        //Checks if View is TwoPage or not
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            // Canvases are removed in every case, whether or not closeTool asks for the tool to
            // close. The single-page branch uses contentInfo without a null check.
            if (readerFrag.contentInfo != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");

            }

            //If right page content info is not null
            if (readerFrag.contentInfo2 != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
            }
        } else {

            readerFrag.readerWebView.loadUrl("javascript:removeCanvas(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
        }


        //Checks if boolean Value is true
        if (closeTool) {

            //Close the Drawing Tool
            closeDrawingTool();
        }
        else{

            // With closeTool false, isDrawingPresent picks the outcome: true shows the saved
            // drawing read-only through setDefaultDrawingTool, and false closes the tool. An
            // exception inside setDefaultDrawingTool is printed and leaves the toolbar as far as
            // it got.
            if (readerFrag.isDrawingPresent) {

                try {
                    //Sets the Default Drawing Tool on the Book's page
                    setDefaultDrawingTool();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //Closing the Drawing Tool
                closeDrawingTool();
            }
        }
    }

    /**
     * Method to define and display the Default state of the Drawing Tool
     * @throws Exception
     */
    public void setDefaultDrawingTool() throws Exception{
        // isViewMode true is sent to the load scripts below as 'true'. It also makes the edit
        // listener's save branch set the caption back to edit.
        readerFrag.isViewMode = true;
        // Both buttons are made visible so the user can edit again or close the tool from view
        // mode.
        readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
        readerFrag.editTool.setVisibility(View.VISIBLE);

        //Enables Drawing Tool Close Icon
        setCloseDrawingToolBarTheme(readerFrag.closeToolBtn, true);

        //Disable Pen Button and set it's theme
        readerFrag.penBtn.setEnabled(false);
        // penBtn is passed to the ImageButton-only disabled setter, so its declared type must be
        // ImageButton. The normal image is requested first and the disabled image right after it.
        setPenBtnTheme(readerFrag.penBtn, false);
        setPenBtnDisabledTheme(readerFrag.penBtn);

        //Disable Highlighter Button and set it's theme
        readerFrag.highlighterBtn.setEnabled(false);
        // The highlighter goes straight to its disabled image, with no normal-image call before
        // it.
        setHighlightBtnDisabledTheme(readerFrag.highlighterBtn);

        //Disable Erase Button and set it's theme
        readerFrag.erasorBtn.setEnabled(false);
        // The eraser is disabled along with the drawing buttons, so nothing can change the page
        // while in view mode.
        setErasorBtnDisabledTheme(readerFrag.erasorBtn);

        //Disable Highlighter Color Pallet Button and set it's theme
        readerFrag.highlightColorBtn.setEnabled(false);

        //Setting Colour Pallet Menu's Theme
        if (readerFrag.highlightColorBtn.getTag().equals("1")) {
            // Same tag mapping as elsewhere, using each color's disabled image, with green's as
            // the fallback.
            setRedBtnDisabledTheme(readerFrag.highlightColorBtn);
        } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
            setBlueBtnDisabledTheme(readerFrag.highlightColorBtn);
        } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
            setYellowBtnDisabledTheme(readerFrag.highlightColorBtn);
        } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
            setVioletBtnDisabledTheme(readerFrag.highlightColorBtn);
        } else {
            setGreenBtnDisabledTheme(readerFrag.highlightColorBtn);
        }

        // closeDefaultColorSelector acts only if the palette is visible, so with the palette
        // hidden it leaves the disabled palette image in place.
        closeDefaultColorSelector();

        // When both pages have drawings, a single loadTwoPageDrawings call carries both. Otherwise
        // each side with a drawing loads on its own, and a side without one loads nothing. In
        // single-page view, loadDrawing is sent even when leftPageDrawObj is null, and
        // concatenation then writes the bare word null as the object argument.
        showDrawingTool();

        //Checks if Two-Column View is Enabled
        if (HTMLPageCreator.isTwoPageView(readerAct)) {


            //Checks to see if both left and right canvas objects are not empty
            if (readerFrag.leftPageDrawObj != null && readerFrag.rightPageDrawObj != null) {

                //Load Canvas Data of both Left and Right Page
                readerFrag.readerWebView.loadUrl("javascript:loadTwoPageDrawings(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "'," + readerFrag.rightPageDrawObj + ",'" + readerFrag.isViewMode + "');");

            } else {

                //Checks if left Canvas object is not empty
                if (readerFrag.leftPageDrawObj != null) {

                    //Load Canvas Data of Left Page
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");
                }

                //Checks if Right Canvas object is not empty
                if (readerFrag.rightPageDrawObj != null) {

                    //Load Canvas Data of Right Page
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "'," + readerFrag.rightPageDrawObj + ",'" + readerFrag.isViewMode + "');");
                }
            }
        } else {

            //In One-Page View
            //Load Canvas Data of the Page
            readerFrag.readerWebView.loadUrl("javascript:loadDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");
        }
    }

    /**
     *Method to call when ERASING the ENTIRE DRAWING of the page
     * @param hasDrawing - Boolean value specifying if the page has Drawing previously or not
     */
    public void showErasedrawingDialog(boolean hasDrawing){
        // true asks for confirmation: YES replaces every canvas with an empty one and switches to
        // the pen, and NO only closes the eraser palette and highlights the active tool again.
        // false shows a single OK notice saying there is no drawing.
        if(hasDrawing) {
            //Show Alert dialog asking to confirm Drawing Deletion
            UIUtil.showAlertDialog(readerAct, -1, readerAct.getString(R.string.app_name), readerAct.getString(R.string.erase_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                        //Checks if View is TwoPage or not
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {
                        // The steps run in three passes: remove both canvases, create both anew,
                        // then arm the pen on both. Each pass skips a side whose content info is
                        // null.
                        if (readerFrag.contentInfo != null) {

                            //Remove previous instance of canvas
                            readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                        }

                        //If right page content info is not null
                        if (readerFrag.contentInfo2 != null) {
                            //Remove previous instance of Canvas
                            readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                        }

                        //Create a new Canvas Over the page
                        if (readerFrag.contentInfo != null) {
                            readerFrag.readerWebView.loadUrl("javascript:createCanvas(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "');");
                        }


                        if (readerFrag.contentInfo2 != null) {
                            readerFrag.readerWebView.loadUrl("javascript:createCanvas(" + "'" + (readerFrag.contentInfo2.getContentID()) + "','" + readerFrag.iFrameid2 + "');");
                        }

                        if (readerFrag.contentInfo != null) {

                            //Apply created Canvas  with pen operation
                            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }

                        if (readerFrag.contentInfo2 != null) {

                            //Apply created Canvas with pen operation
                            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage(" + "'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }

                    } else {

                        //Remove Previous Instance of Canvas
                        readerFrag.readerWebView.loadUrl("javascript:removeCanvas(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");

                        //Create a new Canvas
                        readerFrag.readerWebView.loadUrl("javascript:createCanvas(" + "'" + (readerFrag.contentInfo.getContentID()) + "','" + readerFrag.iFrameid + "');");

                        //Apply pen operation over canvas
                        readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing(" + "'" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");


                    }
                    // After an erase-all, the tool is always set back to the pen, whatever was
                    // active before, and both flags are updated to match the themes.
                    closeErasorSelector();

                    setPenBtnTheme(readerFrag.penBtn, true);

                    setHighlightBtnTheme(readerFrag.highlighterBtn, false);
                    readerFrag.isHighlter = false;
                    readerFrag.isPen = true;

                    //Dismiss Dialog
                    UIUtil.dismissDialog();
                }
            }, readerAct.getResources().getString(R.string.YES), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining keeps the drawing as it is. Only the eraser palette closes, and
                    // the tool that was active before is shown selected again.
                    closeErasorSelector();

                    //Set Pen-Pallet Theme
                    if(readerFrag.isPen) {
                        setPenBtnTheme(readerFrag.penBtn, true);
                    }
                    else{
                        setHighlightBtnTheme(readerFrag.highlighterBtn, true);
                    }

                    //Dismiss Dialog
                    UIUtil.dismissDialog();

                }
            }, readerAct.getResources().getString(R.string.NO), null, null, true);
        }
        else
        {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.no_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UIUtil.dismissDialog();
                }
            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

        }
    }


    /**
     * Loads the disabled image and clears the background, matching the normal branch of the
     * ImageButton pen setter.
     */
    void setPenBtnDisabledTheme(ImageButton btn) {
        if(penItem!=null) {
            try {
                String themeImgPath = penItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                btn.setBackground(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
    /**
     * The highlighter's disabled image is loaded, but the background is not cleared here.
     */
    void setHighlightBtnDisabledTheme(ImageButton btn) {
        if(highlightItem!=null) {
            try {
                String themeImgPath = highlightItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Loads the eraser's disabled image and clears the background, like the pen's disabled setter.
     */
    void setErasorBtnDisabledTheme(ImageButton btn) {
        if(erasorItem!=null) {
            try {
                String themeImgPath = erasorItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
                btn.setBackground(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Red disabled image, used in view mode when the tag is '1'. The background is left untouched.
     */
    void setRedBtnDisabledTheme(ImageButton btn) {
        if(redItem!=null) {
            try {
                String themeImgPath = redItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Yellow disabled image, used in view mode when the tag is '2'.
     */
    void setYellowBtnDisabledTheme(ImageButton btn) {
        if(yellowItem!=null) {
            try {
                String themeImgPath = yellowItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Green disabled image, used for tag '4' and any tag outside 1, 2, 3 and 5.
     */
    void setGreenBtnDisabledTheme(ImageButton btn) {
        if(greenItem!=null) {
            try {
                String themeImgPath = greenItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Violet disabled image, used in view mode when the tag is '5'.
     */
    void setVioletBtnDisabledTheme(ImageButton btn) {
        if(violetItem!=null) {
            try {
                String themeImgPath = violetItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Blue disabled image, used in view mode when the tag is '3'.
     */
    void setBlueBtnDisabledTheme(ImageButton btn) {
        if(blueItem!=null) {
            try {
                String themeImgPath = blueItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + themeImgPath, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

}
