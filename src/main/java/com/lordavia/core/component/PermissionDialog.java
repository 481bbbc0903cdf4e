/*
 * Builds, but does not show, an AlertDialog.Builder whose view explains requested permissions. The
 * tip text is parsed as HTML, and each link is replaced by a clickable span that opens the URL
 * with an ACTION_VIEW intent. The list rows are permission descriptions, chosen by the
 * reduced-permissions setting and by which ad platforms AdManager reports, and shown through the
 * inner PermissionAdapter.
 */
package com.lordavia.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdManager;
import com.lordavia.core.R;
import com.lordavia.core.config.CoreSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 基础权限说明对话框
 */

public class PermissionDialog {
    /**
     * Configured by the constructor with the inflated view.
     */
    private AlertDialog.Builder builder;

    public PermissionDialog(Context context){
        if(context instanceof PermissionListener){

        }
        builder = new AlertDialog.Builder(context);
        View permissionView = LayoutInflater.from(context).inflate(R.layout.permission_request_dialog,null);
        builder.setView(permissionView);

        TextView tvTips = permissionView.findViewById(R.id.tv_tips);
        setHtmlText(tvTips, context.getString(R.string.tip_request_permission));

        RecyclerView list = permissionView.findViewById(R.id.list1);
        final PermissionAdapter adapter = new PermissionAdapter(context);
        List<String> items = new ArrayList<>();
        // Example: with reduced permissions and neither platform present, the list holds only the
        // location line; without reduced permissions and with "gdt" present, it holds all four.
        // Html.fromHtml(...).toString() strips the markup to plain text.
        if(!CoreSettings.getInstance().isReducedPermissions()){
            items.addAll(Arrays.asList(
                    Html.fromHtml(context.getString(R.string.desc_read_phone_state)).toString(),
                    Html.fromHtml(context.getString(R.string.desc_read_external_storage)).toString(),
                    Html.fromHtml(context.getString(R.string.desc_write_external_storage)).toString()

            ));
        }
        if(AdManager.getInstance().hasPlatform("gdt")){
            items.add( Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        }else if(AdManager.getInstance().hasPlatform("oppo")){
            items.add( Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        }else{
            if(CoreSettings.getInstance().isReducedPermissions()){
                items.add( Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
            }
        }
        adapter.setItems(items);

        // Item animations are turned off for this fixed list.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces one URLSpan with a ClickableSpan that has the same start, end and flags, so a tap
     * goes through openUrl instead of the span's own handling.
     */
    private void linkifySpan(SpannableStringBuilder builder, final URLSpan span){
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        ClickableSpan myActivityLauncher = new ClickableSpan(){
            @Override
            public void onClick(View view){
                openUrl(view.getContext(),span.getURL());
            }
        };
        builder.setSpan(myActivityLauncher, start, end, flags);

        // Removing the original span leaves only the replacement to handle taps on that range.
        builder.removeSpan(span);
    }

    private void setHtmlText(TextView textView, String html){

        CharSequence msgSpannable = Html.fromHtml(html);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(msgSpannable);

        // With no links found, the parsed text is set as is.
        URLSpan[] spans =spannableBuilder.getSpans(0, msgSpannable.length(), URLSpan.class);
        if (spans.length > 0) {
            for (URLSpan span : spans) {
                linkifySpan(spannableBuilder, span);
            }
        }
        textView.setText(spannableBuilder);
        // LinkMovementMethod routes taps on the TextView to its ClickableSpans; without it they
        // never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openUrl(Context context, String url){
        // The URL is opened with the context of the tapped view.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    private final class PermissionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<String> items;
        private LayoutInflater inflater;

        public PermissionAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<String> items){
            // Stores a copy, so later changes to the caller's list do not reach the adapter.
            this.items = new ArrayList<>(items);
        }


        @Override
        public int getItemCount() {
            // items stays null until setItems, so setItems must come before the adapter is
            // attached, as the constructor does.
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            View itemView = holder.itemView;
            // Text is set only when the inflated item root is itself a TextView.
            if(itemView instanceof TextView){
                ((TextView)itemView).setText(items.get(position));
            }

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.item_permission, viewGroup, false);
            return new ItemViewHolder(itemView);
        }
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder{
        public ItemViewHolder(View itemView) {
            super(itemView);

        }
    }
}
