// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: the member that
// the generated ActivityMainBinding implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding to a layout's views, whose root is the layout's top view. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
