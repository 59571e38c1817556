/*
 * Shows comments with nested replies, colored from a theme palette and without an inline reply
 * box. Replies come as JSON text on each comment and are parsed and inflated on every bind.
 * themeIndex picks one entry from each ThemeConfig color array. Main rows and reply rows both use
 * that entry. Reply and more actions only call the listener. Whether the reply button shows on a
 * main row depends on loggedIn and replyEnabled together.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemUser;
import app.theme.ThemeConfig;
import vn.galnodex.longan.util.JsonParser;

public class CommentNewAdapter extends RecyclerView.Adapter<CommentNewAdapter.CommentNewViewHolder> {

    private ArrayList<ItemComment> items;
    private Context context;
    private OnCommentNewActionListener listener;
    private boolean loggedIn = false;
    /**
     * When false, main rows hide their reply button even for a logged-in user.
     */
    private boolean replyEnabled = true;
    private boolean darkTheme = false;
    /**
     * Index used in every ThemeConfig color array read by this adapter. It must be valid for all
     * five arrays.
     */
    private int themeIndex;

    public void setListener(OnCommentNewActionListener listener) {
        this.listener = listener;
    }

    public interface OnCommentNewActionListener {
        void onReplyClick(ItemComment comment, int position, LinearLayout replyList);
        void onMoreClick(ItemComment comment, int position);
    }

    public void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    /**
     * Chooses the theme's selected palette entry when true and the default entry when false.
     * Colors change only on rows bound after the call.
     */
    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;

        if (darkTheme)
            themeIndex = ThemeConfig.selectedIndex;
        else
            themeIndex = ThemeConfig.defaultIndex;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    public CommentNewAdapter(Context context, ArrayList<ItemComment> items) {
        this.context = context;
        this.items = items;

        // Login is read from the session once at construction; setLoggedIn changes it later. The
        // default palette entry applies until setDarkTheme is called.
        loggedIn = MyApplication.getInstance().getSession().getUser() != null;
        themeIndex = ThemeConfig.defaultIndex;
    }

    /**
     * Rebuilds one comment's reply rows. The list is hidden when the reply text is blank or parses
     * to no comments.
     */
    private void bindReplies(final CommentNewViewHolder holder,  final int position, final ItemComment comment) {
        String replies = comment.getSubData();

        if (MyApplication.getInstance().isBlank(replies)) {
            holder.replyList.setVisibility(View.GONE);
            return;
        }

        // The JSON is parsed again on every bind.
        ArrayList<ItemComment> items = JsonParser.parseComments(JsonParser.parseJsonArray(replies));

        if (items == null || items.size() == 0) {
            holder.replyList.setVisibility(View.GONE);
            return;
        }

        // Removes reply rows left from the holder's previous comment before adding the new ones.
        holder.replyList.removeAllViews();

        LayoutInflater inflater;

        for (int i = 0; i < items.size(); i++) {
            final ItemComment reply = items.get(i);
            // If the inflater service is unavailable, the method returns with the rows added so
            // far and without changing the list's visibility.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater == null)
            {
                return;
            }
            View view = inflater.inflate(R.layout.item_comment_new, holder.replyList, false);

            ImageView  imageAvatar = view.findViewById(R.id.imageAvatar);
            TextView textName = view.findViewById(R.id.textName);
            TextView textMessage = view.findViewById(R.id.textMessage);
            TextView textTime = view.findViewById(R.id.textTime);
            TextView replyButton = view.findViewById(R.id.buttonReply);
            TextView textViewMore = view.findViewById(R.id.textViewMore);

            // Reply rows use the same palette entry as the main row. Color.parseColor throws
            // IllegalArgumentException if an entry is not a valid color string.
            textTime.setTextColor(Color.parseColor(ThemeConfig.menuTextColors[themeIndex]));
            textName.setTextColor(Color.parseColor(ThemeConfig.inputBorderColors[themeIndex]));
            textMessage.setTextColor(Color.parseColor(ThemeConfig.menuBackgroundColors[themeIndex]));
            replyButton.setTextColor(Color.parseColor(ThemeConfig.menuDividerColors[themeIndex]));
            textViewMore.setTextColor(Color.parseColor(ThemeConfig.menuHighlightColors[themeIndex]));

            LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) imageAvatar.getLayoutParams();
            // Turns the reply-avatar dimension into whole dp, truncating, then back to pixels
            // through dpToPx. For example, 110 px at density 2.75 gives 40 dp.
            int dpSize = (int) (context.getResources().getDimension(R.dimen.comment_avatar_reply) / context.getResources().getDisplayMetrics().density);
            avatarParams.width = (int) MyApplication.getInstance().dpToPx(context, dpSize);
            avatarParams.height = avatarParams.width;
            imageAvatar.setLayoutParams(avatarParams);

            String avatar = "", name = "";
            ItemUser user = reply.getUser();
            if (user != null) {
                name = user.getName();
                avatar = user.getAvatar();
            }
            // With no user, an empty avatar string is passed together with the ic_login_avatar
            // resource.
            MyApplication.getInstance().loadImageSizedNormal(context, imageAvatar, avatar, R.mipmap.ic_login_avatar, true);
            textName.setText(name);

            textMessage.setText(reply.getMessage());
            textTime.setText(reply.getTimeAgo());
            holder.replyList.addView(view);

            // A reply's button reports the parent comment, the parent's position and the parent's
            // reply list, not the reply itself.
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyClick(comment, position, holder.replyList);
                }
            });
        }

        holder.replyList.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final CommentNewViewHolder holder, final int position) {
        final ItemComment comment = items.get(position);

        String avatar = "", name = "";
        ItemUser user = comment.getUser();
        if (user != null) {
            name = user.getName();
            avatar = user.getAvatar();
        }

        MyApplication.getInstance().loadImageSizedNormal(context, holder.avatar, avatar, R.mipmap.ic_login_avatar, true);
        holder.nameText.setText(name);
        holder.messageText.setText(comment.getMessage());
        holder.timeText.setText(comment.getTimeAgo());
        bindReplies(holder, position, comment);

        // The more link follows the comment's isMore() flag on each bind.
        holder.moreButton.setVisibility(comment.isMore()? View.VISIBLE : View.GONE);

        // Login decides first, and replyEnabled false then overrides it. For example, a logged-in
        // user with replies disabled sees no button.
        holder.replyButton.setVisibility(loggedIn? View.VISIBLE : View.GONE);
        if (!replyEnabled)
            holder.replyButton.setVisibility(View.GONE);

        // Colors are set on every bind, so rows recycled after a theme change pick up the new
        // palette entry.
        holder.timeText.setTextColor(Color.parseColor(ThemeConfig.menuTextColors[themeIndex]));
        holder.nameText.setTextColor(Color.parseColor(ThemeConfig.inputBorderColors[themeIndex]));
        holder.messageText.setTextColor(Color.parseColor(ThemeConfig.menuBackgroundColors[themeIndex]));
        holder.replyButton.setTextColor(Color.parseColor(ThemeConfig.menuDividerColors[themeIndex]));
        holder.moreButton.setTextColor(Color.parseColor(ThemeConfig.menuHighlightColors[themeIndex]));

        // Unlike the other comment adapter, a reply click only notifies the listener; nothing here
        // opens an input or tracks a selected row.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReplyClick(comment, position, holder.replyList);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreClick(comment, position);
            }
        });

    }

    @Override
    public CommentNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_new, parent, false);
        return new CommentNewViewHolder(view);
    }

    public class CommentNewViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView messageText;
        private TextView timeText;
        private TextView replyButton;
        private TextView moreButton;
        private LinearLayout replyList;
        private ImageView avatar;

        public CommentNewViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageAvatar);
            nameText = itemView.findViewById(R.id.textName);
            messageText = itemView.findViewById(R.id.textMessage);
            timeText = itemView.findViewById(R.id.textTime);
            replyButton = itemView.findViewById(R.id.buttonReply);
            moreButton = itemView.findViewById(R.id.textViewMore);
            replyList = itemView.findViewById(R.id.layoutReplyList);
        }
    }
}
