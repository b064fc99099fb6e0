/*
 * Feeds a list view with session messages, keeping only those whose attachment class is a key of
 * the holder map. The map's keys and values go into two lists, so one index serves as both the
 * view type and the holder class to build. getView builds a holder by reflection for a new row,
 * keeps it as the view's tag, and rebinds it when the row is recycled.
 */
package com.qiyukf.uikit.session;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.uikit.session.viewholder.MsgViewHolderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The session's messages, each shown by the view holder of its attachment type; messages of other
 * types are not listed.
 */
public class MsgAdapter extends BaseAdapter {

    /** What the messages' buttons ask of the chat screen. */
    public interface ViewHolderEventListener {
        void quitQueueEvent();
    }

    private final List<Class<?>> attachmentTypes;
    private final List<Class<? extends MsgViewHolderBase>> holderTypes;
    private final ViewHolderEventListener eventListener;
    private final List<IMMessage> messages = new ArrayList<>();

    public MsgAdapter(Map<Class<?>, Class<? extends MsgViewHolderBase>> holders, ViewHolderEventListener eventListener) {
        // The adapter relies on these two lists lining up index for index, key and value of one
        // map entry.
        attachmentTypes = new ArrayList<>(holders.keySet());
        holderTypes = new ArrayList<>(holders.values());
        this.eventListener = eventListener;
    }

    public void setMessages(List<IMMessage> all) {
        messages.clear();
        for (IMMessage message : all) {
            // The match is on the exact class, so a message with no attachment, or whose
            // attachment is a subclass of a listed class, is dropped.
            if (message.getAttachment() != null && attachmentTypes.contains(message.getAttachment().getClass())) {
                messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return holderTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays within 0 to size-1 because setMessages keeps only attachments whose class is in
        // the list.
        return attachmentTypes.indexOf(getItem(position).getAttachment().getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewHolderBase holder;
        if (convertView == null) {
            try {
                // Each holder class needs a no-argument constructor; a missing or failing one
                // surfaces as IllegalStateException.
                holder = holderTypes.get(getItemViewType(position)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            convertView = holder.create(this, parent);
            convertView.setTag(holder);
        } else {
            // A recycled row comes with the same view type, so its tag holds a holder of the right
            // class.
            holder = (MsgViewHolderBase) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }
}
