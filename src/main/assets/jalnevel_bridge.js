// The live page's side of the bridge. JalneVelJsCoreBridge.call(name, callback) posts name with a
// new callback id through JalneVelJsCoreNative; the native side answers by calling
// invokeCallbackHandler(id, data). headsetState is 1 while a headset is plugged in.
var JalneVelJsCoreBridge = window.JalneVelJsCoreBridge || {
    nextId: 1,
    callbacks: {},
    headsetState: 0,
    call: function (name, callback) {
        var id = this.nextId++;
        if (callback) {
            this.callbacks[id] = callback;
        }
        window.JalneVelJsCoreNative.postEvent(name, id);
        return id;
    },
    invokeCallbackHandler: function (id, data) {
        var callback = this.callbacks[id];
        delete this.callbacks[id];
        if (callback) {
            callback(data);
        }
    }
};
window.JalneVelJsCoreBridge = JalneVelJsCoreBridge;
