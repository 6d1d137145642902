/*
 * Binds a chat message row whose root view is itself the message card, with subtitle and text
 * views inside it; inflate builds the row and bind collects the views once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.priravik.base.R;

/** The view binding of layout/item_message.xml, as the view-binding generator would write it. */
public final class ItemMessageBinding {
  private final MaterialCardView rootView;

  public final MaterialCardView messageCard;

  public final TextView messageSubtitle;

  public final TextView messageText;

  private ItemMessageBinding(MaterialCardView rootView, MaterialCardView messageCard,
      TextView messageSubtitle, TextView messageText) {
    this.rootView = rootView;
    this.messageCard = messageCard;
    this.messageSubtitle = messageSubtitle;
    this.messageText = messageText;
  }

  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ItemMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message, parent, false);
    // RecyclerView adapters pass attachToParent false because the list attaches rows itself; true
    // adds the row to parent right away.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMessageBinding bind(View rootView) {
    // The root is the card, so the same MaterialCardView fills both rootView and messageCard, and
    // no lookup by a messageCard id happens.
    MaterialCardView card = (MaterialCardView) rootView;
    return new ItemMessageBinding(card, card, rootView.findViewById(R.id.messageSubtitle),
        rootView.findViewById(R.id.messageText));
  }
}
