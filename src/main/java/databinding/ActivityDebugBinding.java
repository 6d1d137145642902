/*
 * Holds typed references to the debug screen's root LinearLayout, its back button and its
 * RecyclerView, each found once by id when the layout is bound.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;

/** The view binding of layout/activity_debug.xml, as the view-binding generator would write it. */
public final class ActivityDebugBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final RecyclerView recyclerView;

  private ActivityDebugBinding(LinearLayout rootView, ImageButton backButton, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.recyclerView = recyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's own layout attributes are not applied; the caller
   * must attach getRoot() itself.
   */
  public static ActivityDebugBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_debug, null, false));
  }

  /**
   * Casts the root unchecked to LinearLayout; a missing id leaves that field null rather than
   * failing.
   */
  public static ActivityDebugBinding bind(View rootView) {
    return new ActivityDebugBinding((LinearLayout) rootView, rootView.findViewById(R.id.backButton),
        rootView.findViewById(R.id.recyclerView));
  }
}
