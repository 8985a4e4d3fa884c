/*
 * Keeps one user's display settings for a product, keyed by user and product id. It holds
 * background and text colour, font size, the SMIL page-turn mode and whether SMIL text
 * highlighting is on. All are Strings held as given, so colour, size and the highlight flag are
 * never parsed or range-checked.
 */
package com.telraria.magicbox.products.databeans;

public class UserSettingInfoDataBean {
	
	    private String userID;
		/**
		 * The fields from ProductId down begin with a capital letter but are reached only through
		 * the matching get and set methods, which map each one directly.
		 */
		private String ProductId;
		private String BGColor;
		private String TextColor;
		private String FontSize;
		private String smilPageTurnMode;
		private String isSMILTextHighlightOn;
		
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String getProductId() {
			return ProductId;
		}
		public void setProductId(String productId) {
			this.ProductId = productId;
		}
		public String getBGColor() {
			return BGColor;
		}
		public void setBGColor(String bgColor) {
			this.BGColor = bgColor;
		}
		public String getTextColor() {
			return TextColor;
		}
		public void setTextColor(String textColor) {
			this.TextColor = textColor;
		}
		public String getFontSize() {
			return FontSize;
		}
		public void setFontSize(String fontSize) {
			this.FontSize = fontSize;
		}
		public String getSmilPageTurnMode() {
			return smilPageTurnMode;
		}
		public void setSmilPageTurnMode(String smilPageTurnMode) {
			this.smilPageTurnMode = smilPageTurnMode;
		}
		public String getIsSMILTextHighlightOn() {
			return isSMILTextHighlightOn;
		}
		public void setIsSMILTextHighlightOn(String isSMILTextHighlightOn) {
			this.isSMILTextHighlightOn = isSMILTextHighlightOn;
		}		
}
