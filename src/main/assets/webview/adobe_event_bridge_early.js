// Page side of the native bridge, part one (injected when a page starts loading). It defines the
// bridge object that the native side calls as window.readerJsBridge.input(json, path), keeps what
// arrives until adobe_event_bridge.js applies it, and tells the native side (readerBridge.out)
// where the bridge is and that the page's API is ready.
(function () {
    if (window.readerJsBridge) {
        return;
    }
    var bridge = window.readerJsBridge = {
        queue: [],
        input: function (json, path) {
            bridge.queue.push([json, path]);
        }
    };
    var id = 'page-' + new Date().getTime() + '-' + Math.floor(Math.random() * 1000000);
    readerBridge.out(JSON.stringify([
        {event: {type: 'BridgeInitialized', bridgeLocation: 'window.readerJsBridge'}},
        {event: {type: 'LibraryAPIReady', version: '1.0', id: id}},
        {event: {type: 'ReadingAPIReady', version: '1.0', id: id}}
    ]));
})();
