package core.generic.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holder the app's list adapters extend.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

    public GenericViewHolder(View itemView) {
        super(itemView);
    }
}
