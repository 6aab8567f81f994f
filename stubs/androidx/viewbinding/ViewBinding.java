// Stand-in for the build tools' view binding interface (androidx.databinding:viewbinding, not on the registry here):
// a binding hands out the root view of the layout that it binds.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
