// Reports the page's touches to the native side (readerWebView.jsEvent). For each touch it walks
// up the DOM from the touched element to tell whether the page handles it itself: a link, a form
// control, media, an element with a click or touch handler, or a scrollable element.
(function () {
    if (window.readerTouchReporter) {
        return;
    }
    window.readerTouchReporter = true;
    var INTERACTIVE = /^(A|INPUT|SELECT|TEXTAREA|BUTTON|VIDEO|AUDIO|IFRAME)$/;
    var startX = 0, startY = 0, handled = false;

    function handlesTouch(element) {
        for (var el = element; el && el.nodeType === 1; el = el.parentNode) {
            if (INTERACTIVE.test(el.tagName) || el.onclick || el.ontouchstart) {
                return true;
            }
            var style = window.getComputedStyle(el);
            if (/auto|scroll/.test(style.overflowX + style.overflowY)
                    && (el.scrollHeight > el.clientHeight || el.scrollWidth > el.clientWidth)) {
                return true;
            }
        }
        return false;
    }

    function report(type, e) {
        var touch = e.changedTouches[0];
        readerWebView.jsEvent(type, Math.round(touch.clientX), Math.round(touch.clientY),
            Math.round(touch.clientX - startX), Math.round(touch.clientY - startY), handled);
    }

    document.addEventListener('touchstart', function (e) {
        startX = e.changedTouches[0].clientX;
        startY = e.changedTouches[0].clientY;
        handled = handlesTouch(e.target);
        report('touchstart', e);
    }, true);
    ['touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
        document.addEventListener(type, function (e) { report(type, e); }, true);
    });
})();
