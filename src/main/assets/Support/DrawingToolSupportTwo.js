/*
 * Drawing tool calls for a two-page spread (the reader's DrawingToolUtils): the same steps as
 * DrawingToolSupportSingle.js for the left page, the right page or both. The drawing itself is
 * done by ReaderFabric.js in each page (see FixedLayoutSupport.js).
 */

function createCanvas(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.create(); });
}

function removeLeftCanvas(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.remove(); });
}

function removeRightCanvas(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.remove(); });
}

function freeHandPenDrawingLeftPage(contentId, iframeId, colorTag) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('pen', colorTag); });
}

function freeHandPenDrawingRightPage(contentId, iframeId, colorTag) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('pen', colorTag); });
}

function freeHandHighlightDrawingLeftPage(contentId, iframeId, colorTag) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('highlight', colorTag); });
}

function freeHandHighlightDrawingRightPage(contentId, iframeId, colorTag) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('highlight', colorTag); });
}

function eraseDrawingLeftPage(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('erase'); });
}

function eraseDrawingRightPage(contentId, iframeId) {
    mbxWithCanvas(iframeId, function (c) { c.setMode('erase'); });
}

function loadDrawingLeftPage(contentId, iframeId, drawObj, isViewMode) {
    mbxLoadDrawing(iframeId, drawObj, isViewMode);
}

function loadDrawingRightPage(contentId, iframeId, drawObj, isViewMode) {
    mbxLoadDrawing(iframeId, drawObj, isViewMode);
}

function loadTwoPageDrawings(contentId, iframeId, drawObj, contentId2, iframeId2, drawObj2, isViewMode) {
    mbxLoadDrawing(iframeId, drawObj, isViewMode);
    mbxLoadDrawing(iframeId2, drawObj2, isViewMode);
}

function saveDrawingLeftPage(contentId, iframeId, pageIndex) {
    mbxSaveDrawing(iframeId, pageIndex);
}

function saveDrawingRightPage(contentId, iframeId, pageIndex) {
    mbxSaveDrawing(iframeId, pageIndex);
}

function getNewDrawingStatusOnTwoPage(contentId, iframeId, savedData, contentId2, iframeId2, savedData2) {
    mbxDrawingStatus([[iframeId, savedData], [iframeId2, savedData2]]);
}

function checkPageHasDrawing(contentId, iframeId, contentId2, iframeId2) {
    mbxHasDrawing([iframeId, iframeId2]);
}
