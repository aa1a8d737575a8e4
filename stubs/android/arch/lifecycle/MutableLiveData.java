// Stand-in for android.arch.lifecycle.MutableLiveData (lifecycle 1.1.1, asked for by support 28 and not served).
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
