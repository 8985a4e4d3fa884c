/*
 * Page helpers shared by the other Support scripts of the reader web view.
 *
 * A fixed-layout page lives in an iframe with id "iframe" + page number (1-based) inside the
 * outer page; a reflowable chapter is the top document itself. Positions in a page are written
 * as CFI-like paths: "/4/2/6:15" walks from <html> through element children (child n is step
 * 2n, so <body> is /4) and ends with a character offset in that element's text. A range is kept
 * as "common,start,end" ("/4/2,/6:15,/8:3"), the form ReaderWebInterface.getCommonCFIFor builds
 * from the start and end points the page sends with saveHighlight and saveNote.
 */
var MBX = window.MBX || {};
window.MBX = MBX;

/** The document of page pageNo, or the top document when the page has no iframes. */
MBX.pageDoc = function (pageNo) {
    var frame = document.getElementById('iframe' + pageNo);
    if (frame) {
        return frame.contentDocument;
    }
    return document.getElementsByTagName('iframe').length === 0 ? document : null;
};

/** Every page document shown: the iframes' documents, or the top document. */
MBX.pageDocs = function () {
    var frames = document.getElementsByTagName('iframe');
    var docs = [];
    for (var i = 0; i < frames.length; i++) {
        if (/^iframe\d+$/.test(frames[i].id) && frames[i].contentDocument) {
            docs.push(frames[i].contentDocument);
        }
    }
    return frames.length === 0 ? [document] : docs;
};

/** The page number of a page document. */
MBX.pageNoOf = function (doc) {
    if (doc === document) {
        return JAVA_INTERFACE.getPageIndex() + 1;
    }
    var frames = document.getElementsByTagName('iframe');
    for (var i = 0; i < frames.length; i++) {
        if (frames[i].contentDocument === doc) {
            return parseInt(frames[i].id.replace('iframe', ''), 10);
        }
    }
    return JAVA_INTERFACE.getPageIndex() + 1;
};

/* Elements this script adds to a page are skipped when counting steps. */
function mbxIsOwn(node) {
    return node.nodeType === 1 && node.classList && node.classList.contains('mbx-ui');
}

function mbxElementChildren(el) {
    var out = [];
    for (var c = el.firstElementChild; c; c = c.nextElementSibling) {
        if (!mbxIsOwn(c)) {
            out.push(c);
        }
    }
    return out;
}

function mbxTextNodes(el) {
    var out = [];
    var walker = el.ownerDocument.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false);
    for (var n = walker.nextNode(); n; n = walker.nextNode()) {
        if (!n.parentNode.closest || !n.parentNode.closest('.mbx-ui')) {
            out.push(n);
        }
    }
    return out;
}

/** The point (node, offset) as "/4/2/6:15". */
MBX.pointCfi = function (node, offset) {
    var el = node, chars = 0, i;
    if (node.nodeType === 3) {
        el = node.parentNode;
        var texts = mbxTextNodes(el);
        for (i = 0; i < texts.length && texts[i] !== node; i++) {
            chars += texts[i].length;
        }
        chars += offset;
    } else {
        for (i = 0; i < offset && i < node.childNodes.length; i++) {
            chars += (node.childNodes[i].textContent || '').length;
        }
    }
    var path = '';
    var root = el.ownerDocument.documentElement;
    while (el && el !== root) {
        path = '/' + ((mbxElementChildren(el.parentNode).indexOf(el) + 1) * 2) + path;
        el = el.parentNode;
    }
    return path + ':' + chars;
};

/** The {node, offset} of a point cfi in doc, or null. */
MBX.resolvePoint = function (doc, cfi) {
    var parts = cfi.split(':');
    var el = doc.documentElement;
    var steps = parts[0].split('/');
    for (var i = 0; i < steps.length; i++) {
        if (steps[i] === '') {
            continue;
        }
        el = mbxElementChildren(el)[parseInt(steps[i], 10) / 2 - 1];
        if (!el) {
            return null;
        }
    }
    var left = parseInt(parts[1] || '0', 10);
    var texts = mbxTextNodes(el);
    for (var t = 0; t < texts.length; t++) {
        if (left <= texts[t].length) {
            return {node: texts[t], offset: left};
        }
        left -= texts[t].length;
    }
    if (texts.length) {
        var last = texts[texts.length - 1];
        return {node: last, offset: last.length};
    }
    return {node: el, offset: 0};
};

/** A Range for "common,start,end" (or for a single point cfi), or null. */
MBX.resolveRange = function (doc, cfi) {
    if (!doc || !cfi || typeof cfi !== 'string' || cfi.charAt(0) === '{') {
        return null;
    }
    var p = cfi.split(',');
    var start = p.length === 3 ? p[0] + p[1] : p[0];
    var end = p.length === 3 ? p[0] + p[2] : p[0];
    try {
        var a = MBX.resolvePoint(doc, start), b = MBX.resolvePoint(doc, end);
        if (!a || !b) {
            return null;
        }
        var range = doc.createRange();
        range.setStart(a.node, a.offset);
        range.setEnd(b.node, b.offset);
        return range;
    } catch (e) {
        return null;
    }
};

/** The page document and non-empty Range the user has selected, or null. */
MBX.selection = function () {
    var docs = MBX.pageDocs();
    for (var i = 0; i < docs.length; i++) {
        var sel = docs[i].defaultView.getSelection();
        if (sel && sel.rangeCount > 0 && !sel.isCollapsed && sel.toString().trim() !== '') {
            return {doc: docs[i], range: sel.getRangeAt(0), text: sel.toString(), sel: sel};
        }
    }
    return null;
};

/** The selected text, trimmed ("" when nothing is selected). */
MBX.selectedText = function () {
    var s = MBX.selection();
    return s ? s.text.trim() : '';
};

/** Text nodes of the page's content (not of scripts, styles or this script's own boxes). */
MBX.contentTextNodes = function (doc) {
    var out = [];
    var all = doc.body ? mbxTextNodes(doc.body) : [];
    for (var i = 0; i < all.length; i++) {
        var tag = all[i].parentNode.tagName ? all[i].parentNode.tagName.toLowerCase() : '';
        if (tag !== 'script' && tag !== 'style' && tag !== 'noscript') {
            out.push(all[i]);
        }
    }
    return out;
};

/* The overlay layer of a page: absolutely placed boxes that mark ranges without touching the
   page's own nodes, so the paths above stay valid. */
function mbxLayer(doc) {
    var layer = doc.getElementById('mbx-layer');
    if (!layer) {
        layer = doc.createElement('div');
        layer.id = 'mbx-layer';
        layer.className = 'mbx-ui';
        layer.style.cssText = 'position:absolute;left:0;top:0;width:0;height:0;'
            + 'z-index:2147483000;pointer-events:none;';
        doc.body.appendChild(layer);
    }
    return layer;
}

/** Draws the range as boxes tagged key, styled by css; earlier boxes of key are replaced. */
MBX.mark = function (doc, range, key, css) {
    MBX.unmark(doc, key);
    var layer = mbxLayer(doc);
    var origin = layer.getBoundingClientRect();
    var rects = range.getClientRects();
    for (var i = 0; i < rects.length; i++) {
        var r = rects[i];
        if (r.width < 1 || r.height < 1) {
            continue;
        }
        var box = doc.createElement('div');
        box.className = 'mbx-ui mbx-mark';
        box.setAttribute('data-key', key);
        box.style.cssText = 'position:absolute;left:' + (r.left - origin.left) + 'px;top:'
            + (r.top - origin.top) + 'px;width:' + r.width + 'px;height:' + r.height + 'px;' + css;
        layer.appendChild(box);
    }
};

/** Removes the boxes tagged key (or every key starting with prefix + '*'). */
MBX.unmark = function (doc, key) {
    var layer = doc && doc.getElementById('mbx-layer');
    if (!layer) {
        return;
    }
    var boxes = layer.querySelectorAll('.mbx-mark');
    var prefix = key.charAt(key.length - 1) === '*' ? key.slice(0, -1) : null;
    for (var i = 0; i < boxes.length; i++) {
        var k = boxes[i].getAttribute('data-key');
        if (prefix !== null ? k.indexOf(prefix) === 0 : k === key) {
            layer.removeChild(boxes[i]);
        }
    }
};

/** Whether the point (client coordinates of doc) lies in one of the range's boxes. */
MBX.rangeHit = function (range, x, y) {
    var rects = range.getClientRects();
    for (var i = 0; i < rects.length; i++) {
        var r = rects[i];
        if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
            return true;
        }
    }
    return false;
};

/**
 * Page events the reader listens for: a tap on plain page content toggles the bars (the
 * "magicboxtext" link ReaderLaunchBrowserClient catches), and video and audio report playing and
 * pausing. Runs once per page document.
 */
MBX.watchPage = function (doc) {
    if (!doc || doc.mbxWatched) {
        return;
    }
    doc.mbxWatched = true;
    doc.addEventListener('click', function (e) {
        if (e.mbxHandled || e.defaultPrevented) {
            return;
        }
        var t = e.target;
        if (t.closest && t.closest('a,button,input,select,textarea,video,audio,[onclick]')) {
            return;
        }
        var sel = doc.defaultView.getSelection();
        if (sel && !sel.isCollapsed) {
            return;
        }
        window.top.location.href = 'magicboxtext://tap';
    }, false);
    var report = function (e) {
        var el = e.target;
        if (!el || !el.tagName) {
            return;
        }
        var id = el.id || el.currentSrc || el.src || '';
        var video = el.tagName.toLowerCase() === 'video';
        if (e.type === 'play') {
            if (video) { JAVA_INTERFACE.videoPlayed(id); } else { JAVA_INTERFACE.audioPlayed(id); }
        } else {
            if (video) { JAVA_INTERFACE.videoPaused(id); } else { JAVA_INTERFACE.audioPaused(id); }
        }
    };
    // Media events do not bubble, so they are caught on the way down. A track that ends fires
    // pause as well.
    doc.addEventListener('play', report, true);
    doc.addEventListener('pause', report, true);
};
