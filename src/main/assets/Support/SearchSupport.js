/*
 * Search in the shown page(s): the reader marks every occurrence of the search text, clears the
 * marks, and in a reflowable chapter turns to the occurrence picked in the results list. Looking
 * the selected text up online goes through JAVA_INTERFACE.launchWebview.
 */

var mbxSearchMatches = [];

/** Marks every occurrence of text (ignoring case) in the shown page(s). */
function highlightAllOccurencesOfString(text, pageNo) {
    removeAllHighlights(pageNo);
    if (!text) {
        return;
    }
    var needle = String(text).toLowerCase();
    var css = 'background:#' + JAVA_INTERFACE.getSearchColor() + ';opacity:0.45;';
    var docs = MBX.pageDocs();
    for (var d = 0; d < docs.length; d++) {
        var nodes = MBX.contentTextNodes(docs[d]);
        for (var n = 0; n < nodes.length; n++) {
            var hay = nodes[n].data.toLowerCase();
            for (var at = hay.indexOf(needle); at >= 0; at = hay.indexOf(needle, at + needle.length)) {
                var range = docs[d].createRange();
                range.setStart(nodes[n], at);
                range.setEnd(nodes[n], at + needle.length);
                MBX.mark(docs[d], range, 'search-' + mbxSearchMatches.length, css);
                mbxSearchMatches.push(range);
            }
        }
    }
}

function removeAllHighlights(pageNo) {
    var docs = MBX.pageDocs();
    for (var d = 0; d < docs.length; d++) {
        MBX.unmark(docs[d], 'search-*');
    }
    mbxSearchMatches = [];
}

/** Reflowable chapter: turns to the page of occurrence index (counted from 0). */
function scrollToSearchElement(index) {
    var range = mbxSearchMatches[parseInt(index, 10)] || mbxSearchMatches[0];
    if (range && window.mbxScrollToRange) {
        mbxScrollToRange(range);
    }
}

function mbxLookUpSelection(urlPrefix) {
    var text = MBX.selectedText();
    if (!text) {
        JAVA_INTERFACE.invalidTextSelection();
        return;
    }
    JAVA_INTERFACE.launchWebview(urlPrefix + encodeURIComponent(text));
}

function searchGoogleOnlineSelectedLanguage(pageNo) {
    mbxLookUpSelection('https://www.google.com/search?q=');
}

function searchWikipediaOnlineSelectedLanguage(pageNo) {
    mbxLookUpSelection('https://en.wikipedia.org/w/index.php?search=');
}

function dictionaryOnlineSelectedLanguage(pageNo) {
    mbxLookUpSelection('https://www.google.com/search?q=define+');
}
