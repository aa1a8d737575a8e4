// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (lifecycle 1.1.1, asked for by support 28 and not served).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
