/*
 * Drawing tool calls for a single fixed-layout page (the reader's DrawingToolUtils). Each takes
 * the page's content id and its iframe id; the drawing itself is done by ReaderFabric.js in the
 * page (see FixedLayoutSupport.js).
 */

function createCanvas(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.create(); });
}

function removeCanvas(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.remove(); });
}

function freeHandPenDrawing(contentId, iframeId, colorTag) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('pen', colorTag); });
}

function freeHandHighlightDrawing(contentId, iframeId, colorTag) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('highlight', colorTag); });
}

/** Dragging over the page now removes the strokes it touches. */
function eraseDrawing(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('erase'); });
}

function loadDrawing(contentId, iframeId, drawObj, isViewMode) {
    mbxLoadDrawing(iframeId, drawObj, isViewMode);
}

function saveDrawing(contentId, iframeId, pageIndex) {
    mbxSaveDrawing(iframeId, pageIndex);
}

function getNewDrawingStatus(contentId, iframeId, savedData) {
    mbxDrawingStatus([[iframeId, savedData]]);
}

function checkPageHasDrawing(contentId, iframeId, contentId2, iframeId2) {
    mbxHasDrawing([iframeId, iframeId2]);
}
