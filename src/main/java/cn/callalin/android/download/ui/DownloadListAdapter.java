/*
 * Adapts the ongoing and finished download lists into one ListView with four parts: an ongoing
 * header at position 0, the ongoing rows, a finished header at ongoingList.size() + 1, then the
 * finished rows. getItemViewType and getView apply the same position arithmetic, so a recycled
 * view always carries the holder its branch expects. Each row's action button stores its position
 * as a tag. onClick maps that position back to an entity and dispatches on the button's current
 * text, which actionLabel set from the entity's status.
 */
package cn.callalin.android.download.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.framework.core.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, so the activity's in-place edits appear on the next notifyDataSetChanged.
     */
    List<DownloadEntity> ongoingList;
    List<DownloadEntity> finishedList;

    private Context context;

    public DownloadListAdapter(Context context, List<DownloadEntity> ongoingList,
                               List<DownloadEntity> finishedList) {
        this.context = context;
        this.ongoingList = ongoingList;
        this.finishedList = finishedList;
    }

    @Override
    public int getCount() {
        // The 2 counts the two header rows. With 3 ongoing and 2 finished entities there are 7
        // positions, and with both lists empty the two headers still show.
        return ongoingList.size() + finishedList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With 3 ongoing entities, positions 0 and 4 are headers (type 0), 1 to 3 are ongoing rows
     * (type 1), and 5 onward are finished rows (type 2). Every value must stay below
     * getViewTypeCount.
     */
    @Override public int getItemViewType(int position) {
        if (position == 0 || position == ongoingList.size() + 1) {
            return 0;
        }
        if (position < ongoingList.size() + 1) {
            return 1;
        }
        return 2;
    }

    @Override public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and given a holder. A recycled convertView already has the
        // right layout because ListView reuses views only within the type that getItemViewType
        // returned.
        if (convertView == null) {
            if (position == 0 || position == ongoingList.size() + 1) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dm__list_group_title, parent, false);
            } else if (position < ongoingList.size() + 1) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dm__ongoing_list_item, parent, false);
                OngoingViewHolder holder = new OngoingViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.action = (Button) convertView.findViewById(R.id.action);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dm__finished_list_item, parent, false);
                FinishedViewHolder holder = new FinishedViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.action = (Button) convertView.findViewById(R.id.action);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                convertView.setTag(holder);
            }

        }

        // Header rows get no holder, and the cast below relies on the group title layout's root
        // being a TextView.
        if (position == 0 || position == ongoingList.size() + 1) {
            ((TextView) convertView).setText(position == 0 ? "正在下载" : "已下载");
        } else if (position < ongoingList.size() + 1) {
            DownloadEntity entity = ongoingList.get(position - 1);
            OngoingViewHolder holder = (OngoingViewHolder) convertView.getTag();
            holder.title.setText(entity.getTitle());
            holder.status.setText(statusText(entity.getDownloadStatus()));
            holder.action.setText(actionLabel(entity.getDownloadStatus()));
            // Zero content length yields 0 instead of dividing. The product is computed in long
            // before the cast, so 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
            int progress = entity.getContentLength() == 0 ? 0 : (int) (
                    entity.getDownloadedLength() * 100 / entity.getContentLength());
            holder.progress.setProgress(progress);
            // The position is re-tagged on every bind because the button may have been recycled
            // from another row.
            holder.action.setTag(position);
            holder.action.setOnClickListener(this);
        } else {
            // Subtracting 2 skips both headers. With 3 ongoing entities, position 5 maps to
            // finishedList index 0.
            DownloadEntity entity = finishedList.get(position - 2 - ongoingList.size());
            FinishedViewHolder holder = (FinishedViewHolder) convertView.getTag();
            holder.title.setText(entity.getTitle());
            holder.time.setText(new Date(entity.getFinishTime()).toString());
            holder.size.setText(formatSize(entity.getContentLength()));
            holder.action.setText(actionLabel(entity.getDownloadStatus()));
            holder.action.setTag(position);
            holder.action.setOnClickListener(this);
        }

        return convertView;
    }

    @Override public void onClick(View v) {
        int i = (int) v.getTag();
        DownloadEntity entity;
        if (i < ongoingList.size() + 1) {
            entity = ongoingList.get(i - 1);
        } else {
            entity = finishedList.get(i - 2 - ongoingList.size());
        }
        // Dispatch depends on the exact strings returned by actionLabel, so a label changed there
        // must also change here. Labels with no branch, such as the waiting and download ones, do
        // nothing on click.
        String text = ((Button) v).getText().toString();
        if (text.equals("暂停")) {
            DownloadManager.getInstance().pause(entity.getId());
        } else if (text.equals("打开")) {
            // Looks up the MIME type for the apk extension and builds the intent for the entity's
            // store path. The new-task flag allows starting from a context that is not an
            // activity.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileUtils2.setFileIntent(context, intent, mimeType, new File(entity.getStorePath()),
                    false);
            context.startActivity(intent);
        } else if (text.equals("删除")) {
            DownloadManager.getInstance().remove(entity.getId());
        } else if (text.equals("重启")) {
            DownloadManager.getInstance().resume(entity.getId());
        }
    }

    /**
     * Shifts down to the largest unit that keeps the value under 1024 and truncates the rest. For
     * example, 1536 bytes gives 1536 >> 10 = 1, shown as 1K. From 256L * 1024^3 bytes upward a
     * fixed text is returned; that bound uses a long because the product overflows an int.
     */
    String formatSize(long size) {
        if (size < 1024) {
            return String.format("%dB", size);
        }
        if (size < 1024 * 1024) {
            return String.format("%dK", size >> 10);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format("%dM", size >> 20);
        }
        if (size < 256L * 1024 * 1024 * 1024) {
            return String.format("%dG", size >> 30);
        }
        return "太大了吧..";
    }

    /**
     * Any status not listed returns null, which setText shows as empty text.
     */
    String statusText(int status) {
        String text = null;
        switch (status) {
            case 1:
                text = "等待队列";
                break;
            case 2:
                text = "等待重试";
                break;
            case 4:
                text = "等待网路";
                break;
            case 8:
                text = "下载中...";
                break;
            case 16:
                text = "用户暂停";
                break;
            case 32:
                text = "完成";
                break;
            case 64:
                text = "下载失败";
                break;
            case 128:
                text = "内部错误";
                break;
            case 256:
                text = "系统资源不足";
                break;
        }
        return text;
    }

    /**
     * Each label is the text onClick compares against. Unlisted statuses yield null.
     */
    String actionLabel(int status) {
        String label = null;
        switch (status) {
            case 8:
                label = "暂停";
                break;
            case 32:
                label = "打开";
                break;
            case 64:
            case 128:
                label = "删除";
                break;
            case 16:
                label = "重启";
                break;
            case 1:
            case 2:
            case 4:
            case 256:
                label = "请等待...";
                break;
            case 0:
                label = "下载";
                break;
        }
        return label;
    }

    static class OngoingViewHolder {
        TextView title;
        ProgressBar progress;
        Button action;
        TextView status;
    }

    static class FinishedViewHolder {
        TextView title;
        TextView time;
        TextView size;
        Button action;
    }
}
