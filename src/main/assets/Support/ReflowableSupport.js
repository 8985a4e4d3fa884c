/*
 * A reflowable chapter (HTMLPageCreator.getReflowableChapterHTML). The chapter is laid out in
 * columns one screen wide, so the reader turns pages by scrolling the web view sideways. When the
 * chapter is in, chapterLoaded() reports the number of pages and pageLoadedSuccessfully(). The
 * reader asks for the first visible position (for the automatic bookmark and for bookmarks), and
 * for turning to an annotation or a stored position.
 */

var mbxChapterDone = false;

function mbxPaginate() {
    var box = document.getElementById('setColumnDimensions');
    var w = window.innerWidth, h = window.innerHeight;
    if (box) {
        // 40px leaves room for the box's top margin.
        box.style.height = (h - 40) + 'px';
        box.style.webkitColumnWidth = w + 'px';
        box.style.columnWidth = w + 'px';
        box.style.columnFill = 'auto';
    }
    var pages = Math.max(1, Math.ceil(document.documentElement.scrollWidth / w));
    JAVA_INTERFACE.setTotalNoOfPagesForChapter(String(pages), location.href);
}

function mbxChapterReady() {
    if (mbxChapterDone) {
        return;
    }
    mbxChapterDone = true;
    mbxPaginate();
    try {
        MBX.watchPage(document);
        if (window.loadAnnotations) {
            loadAnnotations(JSON.parse(JAVA_INTERFACE.getAnnotations()));
        }
    } catch (e) {
        // The chapter still reports in without taps or stored annotations.
    }
    JAVA_INTERFACE.pageLoadedSuccessfully(String(JAVA_INTERFACE.getPageIndex() + 1));
}

/** Called at the end of the chapter; waits for its images so the page count is right. */
function chapterLoaded() {
    if (document.readyState === 'complete') {
        mbxChapterReady();
    } else {
        window.addEventListener('load', mbxChapterReady, false);
    }
}

/** Turns to the page (column) that holds the start of range. */
function mbxScrollToRange(range) {
    var rects = range.getClientRects();
    var rect = rects.length ? rects[0] : range.getBoundingClientRect();
    if (!rect.width && !rect.height && range.startContainer.parentNode && range.startContainer.nodeType === 3) {
        rect = range.startContainer.parentNode.getBoundingClientRect();
    }
    var w = window.innerWidth;
    var page = Math.floor((rect.left + window.scrollX + 1) / w);
    window.scrollTo(Math.max(0, page) * w, 0);
}

function mbxGoToCfi(cfi) {
    var range = MBX.resolveRange(document, cfi);
    if (range) {
        mbxScrollToRange(range);
        return true;
    }
    return false;
}

/** The path of the first text shown on the current page. */
function mbxFirstVisibleCfi() {
    for (var y = 30; y < window.innerHeight; y += 20) {
        for (var x = 40; x < window.innerWidth; x += 60) {
            var r = document.caretRangeFromPoint(x, y);
            if (r && r.startContainer.nodeType === 3) {
                return MBX.pointCfi(r.startContainer, r.startOffset);
            }
        }
    }
    return '/4:0';
}

function getFirstVisibleElementCFI() {
    JAVA_INTERFACE.getReflowableAutoBookmarkCFI(mbxFirstVisibleCfi());
}

function getElementOnPage() {
    JAVA_INTERFACE.getTopElement(mbxFirstVisibleCfi());
}

/** Turns to the stored position {"cfi": ...}. */
function loadAutobookmark(position) {
    if (position && position.cfi) {
        mbxGoToCfi(position.cfi);
    }
}

/** Sets the chapter's text size (px), lays the pages out again and tells the reader. */
function resizeText(size) {
    var box = document.getElementById('setMarginAndFont');
    (box || document.body).style.fontSize = size + 'px';
    mbxPaginate();
    JAVA_INTERFACE.setFontSize(size);
}

/** Turns to an annotation: its range, or for a bookmark the position kept in pageTitle. */
function getOffsetForAnnotation(anno) {
    if (anno && !mbxGoToCfi(anno.cfi)) {
        mbxGoToCfi(anno.pageTitle);
    }
}

/** Marks where an on-tap note sits in the chapter (page coordinates). */
function createSpanTapNoteReflowable(noteId, x, y) {
    if (document.getElementById(noteId)) {
        return;
    }
    var span = document.createElement('span');
    span.id = noteId;
    span.className = 'mbx-ui';
    span.style.cssText = 'position:absolute;left:' + parseFloat(x) + 'px;top:' + parseFloat(y)
        + 'px;width:1px;height:1px;';
    document.body.appendChild(span);
}
