/*
 * Concrete service binder that keeps the owning service so transaction handlers can reach its
 * application context.
 */
package com.lenovo.lsf.lenovoid.aidl;

class LenovoIDIpcBinder extends LenovoIDIpcStub {
    final LenovoIDIpcService service;

    LenovoIDIpcBinder(final LenovoIDIpcService service) {
        this.service = service;
    }
}
