/*
 * Binds a chat message row that shows an interlocutorAvatar image beside a card holding the
 * message text and subtitle. inflate creates the row, bind looks up the four child views by id and
 * keeps them in final fields, and getRoot returns the LinearLayout the caller attaches or hands to
 * an adapter.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.priravik.base.R;

/** The view binding of layout/item_message_avatar.xml, as the view-binding generator would write it. */
public final class ItemMessageAvatarBinding {
  private final LinearLayout rootView;

  public final ImageView interlocutorAvatar;

  public final MaterialCardView messageCard;

  public final TextView messageSubtitle;

  public final TextView messageText;

  private ItemMessageAvatarBinding(LinearLayout rootView, ImageView interlocutorAvatar,
      MaterialCardView messageCard, TextView messageSubtitle, TextView messageText) {
    this.rootView = rootView;
    this.interlocutorAvatar = interlocutorAvatar;
    this.messageCard = messageCard;
    this.messageSubtitle = messageSubtitle;
    this.messageText = messageText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemMessageAvatarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent with attach false so the parent's layout params are generated, then
    // adds the view only when asked; a null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.item_message_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMessageAvatarBinding bind(View rootView) {
    return new ItemMessageAvatarBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.interlocutorAvatar), rootView.findViewById(R.id.messageCard),
        rootView.findViewById(R.id.messageSubtitle), rootView.findViewById(R.id.messageText));
  }
}
