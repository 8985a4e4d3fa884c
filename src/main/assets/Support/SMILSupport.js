/*
 * Read aloud: the reader's SMIL player marks the text element being spoken (HighlightText) and
 * clears it (RemoveHighlighting), by element id and page number. The speak calls send the
 * selected text, or the whole page's text, to the reader's text-to-speech.
 */

var mbxSmilOldBackground = {};

function mbxSmilElement(spanId, pageNo) {
    var doc = MBX.pageDoc(pageNo);
    var el = doc && doc.getElementById(spanId);
    var docs = MBX.pageDocs();
    for (var i = 0; !el && i < docs.length; i++) {
        el = docs[i].getElementById(spanId);
    }
    return el;
}

function mbxSmilColor() {
    var hex = JAVA_INTERFACE.getSMILColor();
    var opacity = parseFloat(JAVA_INTERFACE.getSMILOpacity());
    var rgb = parseInt(hex.slice(-6), 16);
    return 'rgba(' + ((rgb >> 16) & 255) + ',' + ((rgb >> 8) & 255) + ',' + (rgb & 255) + ','
        + (isNaN(opacity) ? 0.5 : opacity) + ')';
}

function HighlightText(spanId, pageNo) {
    var el = mbxSmilElement(spanId, pageNo);
    if (!el) {
        return;
    }
    if (!(spanId in mbxSmilOldBackground)) {
        mbxSmilOldBackground[spanId] = el.style.backgroundColor;
    }
    el.style.backgroundColor = mbxSmilColor();
}

function RemoveHighlighting(spanId, pageNo) {
    var el = mbxSmilElement(spanId, pageNo);
    if (!el) {
        return;
    }
    el.style.backgroundColor = mbxSmilOldBackground[spanId] || '';
    delete mbxSmilOldBackground[spanId];
}

function speakOutSelectedLanguage(pageNo) {
    JAVA_INTERFACE.speakOutSelectedText(MBX.selectedText());
}

/** Speaks page pageNo; a page with no text is reported as image based ("one", "two", "Pageone"). */
function speakOutSelectedLanguageForPage(pageNo, which) {
    var doc = MBX.pageDoc(pageNo);
    var text = doc && doc.body ? doc.body.innerText.trim() : '';
    if (text) {
        JAVA_INTERFACE.speakOutSelectedText(text);
    } else {
        JAVA_INTERFACE.imageBasedPage(which);
    }
}
