/*
 * Canvas drawing inside one fixed-layout page (the outer page adds this script to the page's
 * iframe through addFabricJS). The drawing is a list of strokes in page pixels:
 *   [{"t":"p"|"h","c":"1".."5","p":[x1,y1,x2,y2,...]}, ...]
 * "p" is the pen, "h" the translucent highlighter; c is the drawing tool's colour tag
 * (1 red, 2 yellow, 3 blue, 4 green, 5 violet). Its JSON text is what the reader stores as the
 * drawing's "data".
 */
(function () {
    var COLORS = {'1': '#E53935', '2': '#FDD835', '3': '#1E88E5', '4': '#43A047', '5': '#8E24AA'};
    var canvas = null, ctx = null;
    var strokes = [];
    var mode = 'view', color = '4';
    var current = null;

    function pageSize() {
        var d = document.documentElement, b = document.body;
        return {
            w: Math.max(d.scrollWidth, b ? b.scrollWidth : 0),
            h: Math.max(d.scrollHeight, b ? b.scrollHeight : 0)
        };
    }

    function redraw() {
        if (!ctx) {
            return;
        }
        ctx.clearRect(0, 0, canvas.width, canvas.height);
        for (var i = 0; i < strokes.length; i++) {
            var s = strokes[i], p = s.p;
            if (p.length < 2) {
                continue;
            }
            ctx.globalAlpha = s.t === 'h' ? 0.4 : 1;
            ctx.strokeStyle = COLORS[s.c] || COLORS['4'];
            ctx.lineWidth = s.t === 'h' ? 16 : 3;
            ctx.lineCap = 'round';
            ctx.lineJoin = 'round';
            ctx.beginPath();
            ctx.moveTo(p[0], p[1]);
            for (var j = 2; j < p.length; j += 2) {
                ctx.lineTo(p[j], p[j + 1]);
            }
            if (p.length === 2) {
                ctx.lineTo(p[0] + 0.1, p[1]);
            }
            ctx.stroke();
        }
        ctx.globalAlpha = 1;
    }

    function pointOf(e) {
        var t = e.touches && e.touches.length ? e.touches[0] : (e.changedTouches ? e.changedTouches[0] : e);
        var r = canvas.getBoundingClientRect();
        return [Math.round((t.clientX - r.left) * canvas.width / r.width),
                Math.round((t.clientY - r.top) * canvas.height / r.height)];
    }

    function eraseAt(pt) {
        var kept = [];
        for (var i = 0; i < strokes.length; i++) {
            var p = strokes[i].p, hit = false;
            for (var j = 0; j < p.length && !hit; j += 2) {
                var dx = p[j] - pt[0], dy = p[j + 1] - pt[1];
                hit = dx * dx + dy * dy <= 144;
            }
            if (!hit) {
                kept.push(strokes[i]);
            }
        }
        if (kept.length !== strokes.length) {
            strokes = kept;
            redraw();
        }
    }

    function down(e) {
        if (mode === 'view') {
            return;
        }
        e.preventDefault();
        var pt = pointOf(e);
        if (mode === 'erase') {
            eraseAt(pt);
            current = 'erase';
            return;
        }
        current = {t: mode === 'highlight' ? 'h' : 'p', c: color, p: [pt[0], pt[1]]};
        strokes.push(current);
        redraw();
    }

    function move(e) {
        if (!current) {
            return;
        }
        e.preventDefault();
        var pt = pointOf(e);
        if (current === 'erase') {
            eraseAt(pt);
            return;
        }
        current.p.push(pt[0], pt[1]);
        redraw();
    }

    function up() {
        current = null;
    }

    function parse(data) {
        if (!data || data === 'null') {
            return [];
        }
        try {
            var list = typeof data === 'string' ? JSON.parse(data) : data;
            return Array.isArray(list) ? list : [];
        } catch (e) {
            return [];
        }
    }

    window.ReaderFabric = {
        /** Puts an empty canvas over the page (keeps an existing one). */
        create: function () {
            if (canvas) {
                return;
            }
            var size = pageSize();
            canvas = document.createElement('canvas');
            canvas.className = 'mbx-ui';
            canvas.width = size.w;
            canvas.height = size.h;
            canvas.style.cssText = 'position:absolute;left:0;top:0;width:' + size.w + 'px;height:'
                + size.h + 'px;z-index:2147483001;touch-action:none;pointer-events:none;';
            document.body.appendChild(canvas);
            ctx = canvas.getContext('2d');
            canvas.addEventListener('touchstart', down, false);
            canvas.addEventListener('touchmove', move, false);
            canvas.addEventListener('touchend', up, false);
            canvas.addEventListener('mousedown', down, false);
            canvas.addEventListener('mousemove', move, false);
            canvas.addEventListener('mouseup', up, false);
            strokes = [];
            mode = 'view';
        },
        /** Takes the canvas and its strokes off the page. */
        remove: function () {
            if (canvas && canvas.parentNode) {
                canvas.parentNode.removeChild(canvas);
            }
            canvas = null;
            ctx = null;
            strokes = [];
            current = null;
        },
        /** Shows a stored drawing ("data" of the reader's drawing object). */
        load: function (data, viewOnly) {
            this.create();
            strokes = parse(data);
            redraw();
            this.setMode(viewOnly ? 'view' : mode);
        },
        /** 'pen', 'highlight', 'erase' or 'view' (the page stays usable under the drawing). */
        setMode: function (newMode, colorTag) {
            this.create();
            mode = newMode;
            if (colorTag) {
                color = String(colorTag);
            }
            canvas.style.pointerEvents = mode === 'view' ? 'none' : 'auto';
        },
        hasDrawing: function () {
            return strokes.length > 0;
        },
        /** The drawing's JSON text, or null when the canvas is empty. */
        data: function () {
            return strokes.length ? JSON.stringify(strokes) : null;
        },
        /** Whether the canvas differs from the stored data. */
        isEdited: function (savedData) {
            return JSON.stringify(strokes) !== JSON.stringify(parse(savedData));
        },
        size: function () {
            return canvas ? {w: canvas.width, h: canvas.height} : pageSize();
        }
    };
})();
