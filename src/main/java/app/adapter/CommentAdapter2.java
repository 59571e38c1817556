/*
 * Shows a list of comments in a RecyclerView, one item_my_comment row per Comment, with author
 * name, time, message, news title, avatar and thumbnail. onCreateViewHolder inflates a row and the
 * holder caches its views. onBindViewHolder then fills those views from the Comment at that
 * position and sends a row click to the listener given through setOnCommentClickListener. The
 * adapter keeps the list reference it was given, so changes to that list appear once the caller
 * notifies the adapter.
 */
package app.adapter;

import android.content.Context;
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
import vn.galnodex.longan.model.Comment;

public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.CommentViewHolder> {

    private OnCommentClickListener listener;
    private Context context;
    private ArrayList<Comment> comments;

    public interface OnCommentClickListener {
        void onCommentClick(Comment comment, int position);
    }

    /**
     * Stores the caller's list itself. A null list is accepted and shows no rows.
     */
    public CommentAdapter2(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private ImageView avatar, thumbnail;
        private TextView nameText, timeText, messageText, titleText;

        CommentViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.layoutRoot);
            avatar = itemView.findViewById(R.id.imageAvatar);
            thumbnail = itemView.findViewById(R.id.imageThumbnail);
            nameText = itemView.findViewById(R.id.textFullName);
            timeText = itemView.findViewById(R.id.textTime);
            messageText = itemView.findViewById(R.id.textMessage);
            titleText = itemView.findViewById(R.id.textNewsTitle);
        }
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {

        final Comment comment = comments.get(position);

        holder.nameText.setText(comment.getFullName());
        holder.timeText.setText(comment.getTime());
        holder.messageText.setText(comment.getMessage());
        holder.titleText.setText(comment.getTitle());
        String url;

        // Images load through the application singleton. The avatar falls back to
        // R.mipmap.ic_login_avatar when it is missing or still loading.
        url = comment.getAvatar();
        MyApplication.getInstance().loadImageSizedNormal(context, holder.avatar, url, R.mipmap.ic_login_avatar, true);

        url = comment.getThumbnail();
        MyApplication.getInstance().loadImageWithOptions(context, holder.thumbnail, url, true);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so a listener set after
                // binding still gets clicks, and with none set a click does nothing. The position
                // passed is the one captured at bind time.
                if (listener != null) {
                    listener.onCommentClick(comment, position);
                }

            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_comment, parent, false);

        return new CommentViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (comments != null) {
            return comments.size();
        }
        return 0;
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        listener = onCommentClickListener;
    }
}
