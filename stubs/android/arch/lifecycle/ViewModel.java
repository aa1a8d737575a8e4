// Stand-in for android.arch.lifecycle.ViewModel (lifecycle 1.1.1, asked for by support 28 and not served).
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
