// Sends what the page would open in a new window (window.open, links with target="_blank") to the
// native side (readerWebView.openInNewWindow) with its absolute address.
(function () {
    if (window.readerNewWindows) {
        return;
    }
    window.readerNewWindows = true;

    function absolute(url) {
        var a = document.createElement('a');
        a.href = url;
        return a.href;
    }

    window.open = function (url) {
        readerWebView.openInNewWindow(absolute(url));
        return null;
    };

    document.addEventListener('click', function (e) {
        for (var el = e.target; el && el.nodeType === 1; el = el.parentNode) {
            if (el.tagName === 'A' && el.target === '_blank' && el.href) {
                e.preventDefault();
                readerWebView.openInNewWindow(el.href);
                return;
            }
        }
    }, true);
})();
