/*
 * Shows a list of PDF entries, each row with its one-based number and name, and reports taps on a
 * row's tab through OnPdfClickListener. The adapter inflates each row, hands the listener to its
 * holder, and binds text per position. The holder turns a tap into the row's layout position.
 * Entries with an empty URL are shown as blank rows.
 */
package com.mirorex.ttat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.model.PdfModel;

import java.util.List;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {

    List<PdfModel> pdfList;
    Context mContext;
    int size;
    OnPdfClickListener pdfClickListener;

    public PdfAdapter(Context context, List pdfList, OnPdfClickListener pdfClickListener) {
        this.mContext = context;
        this.pdfList = pdfList;
        this.pdfClickListener = pdfClickListener;
        // The row count is read once here, so items added to or removed from the list later are
        // not counted until a new adapter is built.
        size = this.pdfList.size();
    }



    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.l_single_pdf, parent, false);
        return new PdfViewHolder(view, pdfClickListener);
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        if (!pdfList.get(position).pdfUrl.isEmpty()) {
            // Row numbers are one-based: position 0 shows "1".
            holder.mNumberPosition.setText(String.valueOf(position + 1));
            holder.mPdfName.setText(pdfList.get(position).pdfName);
        } else {
            // The holder may have shown another row before, so its texts are cleared.
            holder.mNumberPosition.setText("");
            holder.mPdfName.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public static class PdfViewHolder extends RecyclerView.ViewHolder {

        TextView mNumberPosition;
        TextView mPdfName;
        OnPdfClickListener mPdfClickListener;
        LinearLayout pdfTab;

        public PdfViewHolder(View itemView, final OnPdfClickListener pdfClickListener) {
            super(itemView);

            mNumberPosition = (TextView) itemView.findViewById(R.id.tv_numbers);
            mPdfName = (TextView) itemView.findViewById(R.id.tv_pdf_name);
            mPdfClickListener = pdfClickListener;

            pdfTab = (LinearLayout) itemView.findViewById(R.id.single_pdf_tab);

            pdfTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so a
                    // recycled holder reports the row it shows now.
                    mPdfClickListener.onPdfClick(getLayoutPosition());
                }
            });

        }


    }
}
