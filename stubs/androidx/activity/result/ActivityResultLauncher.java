// Stand-in for androidx.activity's ActivityResultLauncher (androidx.activity is not served here).
// PictureSelector's PictureSelectionModel has a forResult(ActivityResultLauncher) overload, so
// javac needs this type to resolve the app's forResult(int) calls; the app never launches one.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    public abstract void unregister();
}
