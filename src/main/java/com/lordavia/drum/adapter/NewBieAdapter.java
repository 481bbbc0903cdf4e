/*
 * Drives a fixed seven-row help list: rows 0 to 5 open an introduction page with the same index,
 * and row 6 opens a score dialog. Each dialog has two image buttons that close it and open a
 * neighbour, so the dialogs form one loop: pages 0 through 5 in order, then the score dialog, then
 * page 0 again, with the first button stepping the other way. Both kinds of dialog are built the
 * same way: inflate a layout, show it, then set its window to 500dp wide and content height.
 */
package com.lordavia.drum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.act.NewBieActivity;
import com.lordavia.ad.util.ScreenUtils;
import com.lordavia.realdrumsolo.cn.R;

public class NewBieAdapter extends RecyclerView.Adapter<NewBieAdapter.ViewHolder>{
    private Context context;
    private NewBieActivity activity;
    /**
     * The row count is fixed and must match the seven cases in onBindViewHolder and the last-row
     * check, or rows go untitled or open the wrong dialog.
     */
    private Integer itemCount = 7;

    public NewBieAdapter(Context context , NewBieActivity activity) {
        this.context = context;
        this.activity = activity;

    }
    @Override
    public int getItemCount() {
        return itemCount;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false builds the row's layout params for the
        // RecyclerView without adding the row to it.
        View view = LayoutInflater.from(context).inflate(R.layout.newbie_adapter_view, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        // Each position picks its title string; a position outside 0 to 6 would keep whatever
        // title the recycled row showed before.
        switch (position){
            case 0:
                holder.title.setText(activity.getString(R.string.introduce1));
                break;
            case 1:
                holder.title.setText(activity.getString(R.string.introduce2));
                break;
            case 2:
                holder.title.setText(activity.getString(R.string.introduce3));
                break;
            case 3:
                holder.title.setText(activity.getString(R.string.introduce4));
                break;
            case 4:
                holder.title.setText(activity.getString(R.string.introduce5));
                break;
            case 5:
                holder.title.setText(activity.getString(R.string.introduce6));
                break;
            case 6:
                holder.title.setText(activity.getString(R.string.introduce7));
                break;
        }
        // Row 6 leads straight to the score dialog; rows 0 to 5 open the page with the same index,
        // so row and page numbers line up.
        if(position == 6){
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScoreDialog();
                }
            });
        }else{
            // The listener keeps the position from bind time, which stays correct because the list
            // always has the same seven rows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIntroduceDialog(position);
                }
            });
        }

    }


    /**
     * Caches the row's title text and the layout that receives taps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        LinearLayout layout;

        ViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.tv_newbie);
            layout = view.findViewById(R.id.ll_newbie);
            layout = view.findViewById(R.id.ll_newbie);

        }
    }

    /**
     * Shows page index (0 to 5) with its text and picture; img1 goes to the previous page and img2
     * to the next. Paging wraps: back from 0 goes to 5, and forward from 5 goes to the score
     * dialog instead of a page.
     */
    private void showIntroduceDialog(int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with no parent because the dialog supplies the container once setView hands it
        // the view.
        View detailView = LayoutInflater.from(activity).inflate(R.layout.introduce_view,null);
        builder.setView(detailView);
        // show() both creates and displays the dialog; its window attributes are then overwritten
        // so the box is the dpToPx value for 500 wide and as tall as its content.
        final AlertDialog dialog = builder.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.dpToPx(context, 500.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        final TextView tv_content = detailView.findViewById(R.id.tv_newbiein);
        final ImageView img_content = detailView.findViewById(R.id.img);

        final ImageButton img1 = detailView.findViewById(R.id.img1);
        final ImageButton img2 = detailView.findViewById(R.id.img2);
        // An index outside 0 to 5 matches no case, leaving the text, picture and both buttons as
        // the layout defines them, with no click handlers.
        switch (index){
            case 0:
                tv_content.setText(activity.getString(R.string.introduce_content1));
                img_content.setImageDrawable(activity.getResources().getDrawable(R.drawable.drumsxxx));
                // Every button first dismisses the current dialog, so only one help dialog is open
                // at a time.
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Back from the first page wraps round to the last one, page 5.
                        showIntroduceDialog(5);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(1);
                    }
                });

                break;
            case 1:
                tv_content.setText(activity.getString(R.string.introduce_content2));
                img_content.setImageDrawable(activity.getResources().getDrawable(R.drawable.kick1));
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(0);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(2);
                    }
                });
                break;
            case 2:
                tv_content.setText(activity.getString(R.string.introduce_content3));
                img_content.setImageDrawable(activity.getResources().getDrawable(R.drawable.cymbal1));
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(1);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(3);
                    }
                });
                break;
            case 3:
                tv_content.setText(activity.getString(R.string.introduce_content4));
                img_content.setImageDrawable(activity.getResources().getDrawable(R.drawable.drum1));
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(2);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(4);
                    }
                });
                break;
            case 4:
                tv_content.setText(activity.getString(R.string.introduce_content5));
                img_content.setImageDrawable(activity.getResources().getDrawable(R.drawable.drum5));
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(3);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(5);
                    }
                });
                break;
            case 5:
                tv_content.setText(activity.getString(R.string.introduce_content6));
                img_content.setImageDrawable(activity.getResources().getDrawable(R.drawable.cymbal2));
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showIntroduceDialog(4);
                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Forward from the last page leaves the paged set for the score dialog,
                        // which in turn leads back to page 0.
                        showScoreDialog();
                    }
                });

                break;

        }


    }
    /**
     * Shows the closing score dialog with the same sizing as the pages; it has no text or picture
     * to fill, only two buttons: img1 returns to page 5 and img2 starts over at page 0.
     */
    private void showScoreDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View detailView = LayoutInflater.from(activity).inflate(R.layout.score_introduce_view,null);
        builder.setView(detailView);
        final AlertDialog dialog = builder.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.dpToPx(context, 500.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        final ImageButton img1 = detailView.findViewById(R.id.img1);
        final ImageButton img2 = detailView.findViewById(R.id.img2);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showIntroduceDialog(5);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showIntroduceDialog(0);
            }
        });
    }
}
