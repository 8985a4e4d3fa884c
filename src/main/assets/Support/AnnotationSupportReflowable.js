/*
 * Highlights and notes on the page (fixed-layout pages and reflowable chapters alike).
 *
 * The reader starts one with createAnnotation() on the current selection; this page answers with
 * saveHighlight / saveNote (or highlightCrossUpdate / noteCrossUpdate when the selection overlaps
 * annotations already drawn, so the user can replace them). Stored annotations come back through
 * loadAnnotations, updateHighlightCSS, replaceAnnotationsWithNew and removeAnnotation. A tap on
 * one calls showHighlight / showNote. Positions use the paths of CFISupport.js.
 */

// Highlight colour codes of the highlight popup: 1 blue, 2 green, 3 yellow, 4 pink.
var MBX_HIGHLIGHT_COLORS = {'1': '#64B5F6', '2': '#81C784', '3': '#FFEB3B', '4': '#F48FB1'};

function mbxIsNote(anno) {
    return String(anno.type_id) === '3' || anno.type === 'notes';
}

function mbxAnnoCss(anno) {
    if (mbxIsNote(anno)) {
        return 'background:#FFC107;opacity:0.35;border-bottom:2px dotted #E65100;';
    }
    var color = MBX_HIGHLIGHT_COLORS[String(anno.color)] || MBX_HIGHLIGHT_COLORS['3'];
    if (String(anno.style) === '1') {
        return 'border-bottom:2px solid ' + color + ';';
    }
    return 'background:' + color + ';opacity:0.45;';
}

function mbxAnnoDoc(anno) {
    var pageNo = anno.object_id != null && anno.object_id !== '' ? anno.object_id : Number(anno.index) + 1;
    return MBX.pageDoc(pageNo);
}

/* A tap on a drawn annotation opens it instead of toggling the bars. */
function mbxWatchAnnotationTaps(doc) {
    if (doc.mbxAnnotationTaps) {
        return;
    }
    doc.mbxAnnotationTaps = true;
    doc.addEventListener('click', function (e) {
        var sel = doc.defaultView.getSelection();
        if (sel && !sel.isCollapsed) {
            return;
        }
        var annos = doc.mbxAnnos || {};
        for (var tid in annos) {
            if (MBX.rangeHit(annos[tid].range, e.clientX, e.clientY)) {
                e.mbxHandled = true;
                if (mbxIsNote(annos[tid].anno)) {
                    JAVA_INTERFACE.showNote(tid);
                } else {
                    JAVA_INTERFACE.showHighlight(tid);
                }
                return;
            }
        }
    }, true);
}

function mbxDrawAnnotation(anno, doc, range) {
    if (!anno || !anno.transactionId || anno.action === 'delete') {
        return;
    }
    doc = doc || mbxAnnoDoc(anno);
    if (!doc) {
        return;
    }
    var known = doc.mbxAnnos && doc.mbxAnnos[anno.transactionId];
    range = range || (known && known.range) || MBX.resolveRange(doc, anno.cfi);
    if (!range) {
        return;
    }
    MBX.mark(doc, range, 'anno-' + anno.transactionId, mbxAnnoCss(anno));
    (doc.mbxAnnos = doc.mbxAnnos || {})[anno.transactionId] = {anno: anno, range: range};
    mbxWatchAnnotationTaps(doc);
}

function mbxEraseAnnotation(transactionId) {
    var docs = MBX.pageDocs();
    for (var i = 0; i < docs.length; i++) {
        MBX.unmark(docs[i], 'anno-' + transactionId);
        if (docs[i].mbxAnnos) {
            delete docs[i].mbxAnnos[transactionId];
        }
    }
}

function mbxOverlapping(doc, range) {
    var keys = [];
    var annos = doc.mbxAnnos || {};
    for (var tid in annos) {
        var other = annos[tid].range;
        if (range.compareBoundaryPoints(Range.START_TO_END, other) > 0
                && range.compareBoundaryPoints(Range.END_TO_START, other) < 0) {
            keys.push(tid);
        }
    }
    return keys.join(',');
}

/**
 * Highlights (type 2, colour code and underline flag) or notes (type 3, noteText) the selection.
 * The cfi sent is "startOffset,endOffset,startPath,endPath,pageNo".
 */
function createAnnotation(annoObj, pageNo, type, colorCode, underline, noteText) {
    var s = MBX.selection();
    if (!s) {
        JAVA_INTERFACE.invalidTextSelection();
        return;
    }
    var r = s.range.cloneRange();
    var page = MBX.pageNoOf(s.doc);
    var cfi = [r.startOffset, r.endOffset, MBX.pointCfi(r.startContainer, r.startOffset),
        MBX.pointCfi(r.endContainer, r.endOffset), page].join(',');
    var keys = mbxOverlapping(s.doc, r);
    var anno = {};
    for (var k in annoObj) {
        anno[k] = annoObj[k];
    }
    anno.object_id = page;
    if (String(type) === '3') {
        anno.type_id = '3';
        if (keys) {
            JAVA_INTERFACE.noteCrossUpdate(cfi, noteText, keys);
        } else {
            JAVA_INTERFACE.saveNote(cfi, noteText, '');
            mbxDrawAnnotation(anno, s.doc, r);
        }
    } else {
        anno.type_id = '2';
        anno.color = colorCode;
        anno.style = underline ? 1 : 0;
        if (keys) {
            JAVA_INTERFACE.highlightCrossUpdate(cfi, s.text, keys);
        } else {
            JAVA_INTERFACE.saveHighlight(cfi, s.text, '');
            mbxDrawAnnotation(anno, s.doc, r);
        }
    }
    s.sel.removeAllRanges();
}

/** Draws stored highlights and notes (each names its page in object_id). */
function loadAnnotations(annos) {
    for (var i = 0; annos && i < annos.length; i++) {
        mbxDrawAnnotation(annos[i]);
    }
}

/** Redraws a highlight with its (new) colour and style. */
function updateHighlightCSS(anno) {
    mbxDrawAnnotation(anno);
}

function removeAnnotation(anno) {
    if (anno && anno.transactionId) {
        mbxEraseAnnotation(anno.transactionId);
    }
}

/** After the user chose to replace overlapping annotations: the old ones go, the new ones show. */
function replaceAnnotationsWithNew(deletionKeys, pageNo, annos) {
    var keys = String(deletionKeys).split(',');
    for (var i = 0; i < keys.length; i++) {
        if (keys[i]) {
            mbxEraseAnnotation(keys[i]);
        }
    }
    var doc = MBX.pageDoc(pageNo);
    for (var j = 0; annos && j < annos.length; j++) {
        mbxDrawAnnotation(annos[j], doc || null);
    }
}

/** Removes the annotations drawn on page pageId (only those with the given cfi, if one is given). */
function removeMultipleAnnotations(pageId, cfi) {
    var doc = MBX.pageDoc(pageId);
    var annos = (doc && doc.mbxAnnos) || {};
    for (var tid in annos) {
        if (cfi === undefined || annos[tid].anno.cfi === cfi) {
            mbxEraseAnnotation(tid);
        }
    }
}
