// Page side of the native bridge, part two (injected when the page has loaded). It applies the
// native side's '_initialize' and '_update' messages to window.readerApi (one object per service),
// fires 'readerapiready' / 'readerapiupdate' on the document, and sends the page's actions:
// readerApi.call(service, method, data, callback). The native side sets isApi15 to true or false.
(function () {
    var bridge = window.readerJsBridge;
    if (!bridge || bridge.api) {
        return;
    }
    var isApi15 = VALUE_FROM_JAVA__IS_API_15;
    var api = bridge.api = window.readerApi = {};
    var apiName = 'Reading';
    var callbacks = {};
    var nextCallbackId = 1;

    function resolve(path) {
        var target = api;
        path.match(/[^.\[\]']+/g).forEach(function (key) {
            target = target[key] = target[key] || {};
        });
        return target;
    }

    // A list of folios becomes a map by id; {"update": {...}} values are applied in place.
    function apply(target, change) {
        var update = change.update || {};
        Object.keys(update).forEach(function (key) {
            var value = update[key];
            if (value instanceof Array) {
                target[key] = {};
                value.forEach(function (item) { target[key][item.id] = item; });
            } else if (value && typeof value === 'object' && value.update) {
                apply(target[key] = target[key] || {}, value);
            } else {
                target[key] = value;
            }
        });
        (change.add || []).forEach(function (item) { target[item.id] = item; });
        (change.remove || []).forEach(function (id) { delete target[id]; });
    }

    bridge.input = function (messages, path) {
        messages.forEach(function (message) {
            if (message.path === 'libraryService') {
                apiName = 'Library';
            }
            apply(resolve(message.path), message);
            var callback = message.update && callbacks[message.update.callbackId];
            if (callback) {
                delete callbacks[message.update.callbackId];
                callback(message.update);
            }
        });
        var event = document.createEvent('Event');
        event.initEvent(path === '_initialize' ? 'readerapiready' : 'readerapiupdate', false, false);
        document.dispatchEvent(event);
    };

    api.call = function (service, method, data, callback) {
        data = data || {};
        data.method = method;
        if (callback) {
            data.callbackId = String(nextCallbackId++);
            callbacks[data.callbackId] = callback;
        }
        readerBridge.out(JSON.stringify({event: {type: apiName + 'APIActions',
            actions: [{action: 'call', destination: service, data: data}]}}));
    };

    // Before Jelly Bean the page asks the native side whether it may scroll.
    if (isApi15) {
        var lastX = 0, lastY = 0;
        document.addEventListener('touchstart', function (e) {
            lastX = e.touches[0].clientX;
            lastY = e.touches[0].clientY;
        }, true);
        document.addEventListener('touchmove', function (e) {
            var x = e.touches[0].clientX, y = e.touches[0].clientY;
            if (!readerWebView.api15CanScroll(Math.round(x), Math.round(y), Math.round(lastX - x), Math.round(lastY - y))) {
                e.preventDefault();
            }
            lastX = x;
            lastY = y;
        }, true);
    }

    var queued = bridge.queue;
    bridge.queue = [];
    queued.forEach(function (message) { bridge.input(message[0], message[1]); });
})();
