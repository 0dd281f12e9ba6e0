/*
 * Runs Dispatchable tasks on the main thread without nesting them: a task submitted while another
 * is running is posted to a main-looper Handler and runs after the current one returns.
 */
package app.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.ThreadUtil;

class MainThreadDispatcher {
  private final Handler handler =
      new Handler(Looper.getMainLooper(), new MessageCallback());
  private boolean dispatching;

  public void runOrPost(Dispatchable<?> dispatchable) {
    // Callers must already be on the main thread; the dispatching flag has no other guard.
    ThreadUtil.assertMainThread();
    if (dispatching) {
      handler.obtainMessage(1, dispatchable).sendToTarget();
    } else {
      dispatching = true;
      dispatchable.run();
      dispatching = false;
    }
  }

  private static class MessageCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message message) {
      if (message.what == 1) {
        Dispatchable<?> dispatchable = (Dispatchable<?>) message.obj;
        // Posted tasks run here without setting dispatching, so a runOrPost call made from one
        // runs inline.
        dispatchable.run();
        return true;
      } else {
        // Returning false lets the Handler deal with any other message code in its own way.
        return false;
      }
    }
  }
}
