/*
 * Outer page of a fixed-layout page or spread (HTMLPageCreator.getSinglePageHTML / getTwoPageHTML).
 *
 * Each page is an empty iframe "iframe" + page number whose onload calls loadPage1 / loadPage2.
 * The page HTML comes from JAVA_INTERFACE.getPage1HTML / getPage2HTML and ends with bodyLoaded(),
 * which calls setStyleOnPage1 / setStyleOnPage2 here. Once every page is in, pageLoaded() tells
 * the reader, which answers with displayPageView(); that shows the pages, draws the stored
 * annotations and reports pageLoadedSuccessfully().
 */

var mbxReadyPages = {};
var mbxLoadedReported = false;

function mbxPageFrames() {
    var frames = document.getElementsByTagName('iframe');
    var out = [];
    for (var i = 0; i < frames.length; i++) {
        if (/^iframe\d+$/.test(frames[i].id)) {
            out.push(frames[i]);
        }
    }
    return out;
}

function mbxPageReady(pageNo) {
    mbxReadyPages[pageNo] = true;
    if (document.readyState === 'loading') {
        // A page can be in before the next iframe of the spread has been parsed.
        document.addEventListener('DOMContentLoaded', function () { mbxPageReady(pageNo); }, false);
        return;
    }
    var frames = mbxPageFrames();
    for (var i = 0; i < frames.length; i++) {
        if (!mbxReadyPages[frames[i].id.replace('iframe', '')]) {
            return;
        }
    }
    if (!mbxLoadedReported) {
        mbxLoadedReported = true;
        JAVA_INTERFACE.pageLoaded();
    }
}

function mbxLoadPage(pageNo, fetch) {
    var frame = document.getElementById('iframe' + pageNo);
    if (!frame) {
        return;
    }
    if (frame.mbxLoaded) {
        // The iframe's load event after the page is written: the page is in even if it never
        // called bodyLoaded().
        mbxPageReady(pageNo);
        return;
    }
    frame.mbxLoaded = true;
    var html = null;
    try {
        html = fetch(String(pageNo));
    } catch (e) {
        html = null;
    }
    if (!html) {
        // No page on this side of the spread.
        mbxPageReady(pageNo);
        return;
    }
    var doc = frame.contentDocument;
    doc.open();
    doc.write(html);
    doc.close();
}

function loadPage1(pageNo) {
    mbxLoadPage(pageNo, function (p) { return JAVA_INTERFACE.getPage1HTML(p); });
}

function loadPage2(pageNo) {
    mbxLoadPage(pageNo, function (p) { return JAVA_INTERFACE.getPage2HTML(p); });
}

function mbxSetStyleOnPage(pageNo, pageWidth, pageHeight) {
    var frame = document.getElementById('iframe' + pageNo);
    if (frame) {
        frame.style.width = pageWidth + 'px';
        frame.style.height = pageHeight + 'px';
    }
    mbxPageReady(pageNo);
}

function setStyleOnPage1(pageNo, pageWidth, pageHeight, dataMultiplier) {
    mbxSetStyleOnPage(pageNo, pageWidth, pageHeight);
}

function setStyleOnPage2(pageNo, pageWidth, pageHeight, dataMultiplier) {
    mbxSetStyleOnPage(pageNo, pageWidth, pageHeight);
}

/** Called by the reader after pageLoaded(): shows the page(s) and reports them loaded. */
function displayPageView(isTwoPageView, pageIndex) {
    document.body.style.visibility = 'visible';
    var frames = mbxPageFrames();
    for (var i = 0; i < frames.length; i++) {
        frames[i].style.visibility = 'visible';
        MBX.watchPage(frames[i].contentDocument);
    }
    if (window.loadAnnotations) {
        var annos = [];
        try { annos = annos.concat(JSON.parse(JAVA_INTERFACE.getAnnotations())); } catch (e) { }
        if (isTwoPageView) {
            try { annos = annos.concat(JSON.parse(JAVA_INTERFACE.getAnnotations2())); } catch (e) { }
        }
        loadAnnotations(annos);
    }
    JAVA_INTERFACE.pageLoadedSuccessfully(String(pageIndex + 1));
}

/** A newly shown page starts at its top (pages scroll only on Chromebooks). */
function pageLoadedSuccessfullyforScroll(pageNo) {
    var frames = mbxPageFrames();
    for (var i = 0; i < frames.length; i++) {
        frames[i].contentWindow.scrollTo(0, 0);
    }
}

/** Collaboration pages: the player scripts read the user's details from here. */
function webviewLoaded(pageNo) {
    try {
        window.nucleiUserInfo = JSON.parse(JAVA_INTERFACE.getNucleiUserInfo(String(pageNo)));
    } catch (e) {
        window.nucleiUserInfo = null;
    }
}

/* Calls the page content makes on its parent. */

function contentNoteHandler(id) {
    JAVA_INTERFACE.contentNoteEventHandler(id);
}

function openQuiz(quizHref) {
    JAVA_INTERFACE.launchQuiz(quizHref);
}

function assessmentID(assessmentId, questionId) {
    JAVA_INTERFACE.getAssessmentValue(assessmentId, questionId);
}

function disableBars() {
    JAVA_INTERFACE.disableBars();
}

/* Teacher recording content notes: the icon shows whether the recording was submitted. */

function mbxSetRecordingIcon(transactionId, pageNo, src) {
    var doc = MBX.pageDoc(pageNo);
    var note = doc && doc.getElementById(transactionId);
    var img = note && note.getElementsByTagName('img')[0];
    if (img && src) {
        img.src = src;
    }
}

function changeColorAudioRecording(transactionId, pageNo) {
    mbxSetRecordingIcon(transactionId, pageNo, JAVA_INTERFACE.getContentNoteTeacherRecordingSubmittedImage());
}

function changeColorAudioRecordingforDelete(transactionId, pageNo) {
    mbxSetRecordingIcon(transactionId, pageNo, JAVA_INTERFACE.getContentNoteTeacherRecordingImages());
}

/* Drawing: ReaderFabric.js is the canvas code that runs inside a page's iframe. */

function mbxRunPendingCanvasCalls(win) {
    var pending = win.mbxPending || [];
    win.mbxPending = [];
    for (var i = 0; i < pending.length; i++) {
        pending[i](win.ReaderFabric);
    }
}

/** Adds the script src to the document of the iframe iframeId, once. */
function addFabricJS(src, iframeId) {
    var frame = document.getElementById(iframeId);
    var win = frame && frame.contentWindow;
    if (!win || win.ReaderFabric || win.mbxLoadingFabric) {
        return;
    }
    win.mbxLoadingFabric = true;
    var doc = frame.contentDocument;
    var script = doc.createElement('script');
    script.src = src;
    script.onload = function () {
        mbxRunPendingCanvasCalls(win);
    };
    (doc.head || doc.documentElement).appendChild(script);
}

/** Runs fn(canvas code of the page) now, or once ReaderFabric.js has loaded in that page. */
function mbxWithCanvas(iframeId, fn) {
    var frame = document.getElementById(iframeId);
    var win = frame && frame.contentWindow;
    if (!win) {
        return;
    }
    if (win.ReaderFabric) {
        fn(win.ReaderFabric);
        return;
    }
    (win.mbxPending = win.mbxPending || []).push(fn);
    addFabricJS('file:///android_asset/Support/ReaderFabric.js', iframeId);
}

/* Steps shared by DrawingToolSupportSingle.js and DrawingToolSupportTwo.js. */

// iframe id -> true once the reader holds a drawing object for that page.
var mbxDrawObjs = {};

function mbxLoadDrawing(iframeId, drawObj, isViewMode) {
    mbxDrawObjs[iframeId] = drawObj != null;
    mbxWithCanvas(iframeId, function (c) {
        c.load(drawObj ? drawObj.data : null, isViewMode === 'true' || isViewMode === true);
    });
}

/** Sends the page's drawing to the reader: its JSON, "null" to delete a stored one, or null. */
function mbxSaveDrawing(iframeId, pageIndex) {
    mbxWithCanvas(iframeId, function (c) {
        var data = c.data();
        if (data === null && mbxDrawObjs[iframeId]) {
            data = 'null';
        }
        if (data !== null) {
            mbxDrawObjs[iframeId] = true;
        }
        var size = c.size();
        JAVA_INTERFACE.getDrawingData(data, String(pageIndex), String(size.w), String(size.h));
    });
}

/** Calls done(list of answers) after ask(canvas code, item) has run for each [iframeId, item]. */
function mbxAskCanvases(pairs, ask, done) {
    var answers = [];
    var next = function (i) {
        if (i >= pairs.length) {
            done(answers);
            return;
        }
        if (!pairs[i][0] || !document.getElementById(pairs[i][0])) {
            next(i + 1);
            return;
        }
        mbxWithCanvas(pairs[i][0], function (c) {
            answers.push(ask(c, pairs[i][1]));
            next(i + 1);
        });
    };
    next(0);
}

function mbxAnyTrue(list) {
    for (var i = 0; i < list.length; i++) {
        if (list[i]) {
            return true;
        }
    }
    return false;
}

/** Tells the reader whether any of the pages' drawings differ from the stored ones. */
function mbxDrawingStatus(pairs) {
    mbxAskCanvases(pairs, function (c, saved) { return c.isEdited(saved); }, function (answers) {
        JAVA_INTERFACE.callBackDrawingStatus(mbxAnyTrue(answers));
    });
}

/** Tells the reader whether any of the pages has a drawing. */
function mbxHasDrawing(iframeIds) {
    var pairs = [];
    for (var i = 0; i < iframeIds.length; i++) {
        pairs.push([iframeIds[i], null]);
    }
    mbxAskCanvases(pairs, function (c) { return c.hasDrawing(); }, function (answers) {
        JAVA_INTERFACE.CallBackIsPageHasDrawing(mbxAnyTrue(answers));
    });
}
