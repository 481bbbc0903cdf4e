/*
 * Shows a RecyclerView list that mixes data items with native ad rows and tip rows, held together
 * in one list. In setData, a provider whose native ad is missing or supports multi-load gets all
 * the data at once and one ad request per page; addAds spreads the ads through the list. Any other
 * provider gets its data queued in pendingItems. loadAds then releases the queue a page at a time,
 * each time the last row is bound, and each later page requests one ad that insertAd places at the
 * start of that page. Change notifications are posted with a short delay so they fall outside the
 * current bind.
 */
package com.lordavia.core.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdHandler;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.nativead.AdRenderer;
import com.lordavia.ad.nativead.NativeAd;
import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

public class BaseAdRecyclerViewAdapter<T> extends RecyclerView.Adapter{
    /**
     * Data items per ad slot, and the page size in paged mode; subclasses may change it.
     */
    protected int pageSize = 12;
    protected final LayoutInflater inflater;
    /**
     * Rows as displayed: T data items mixed with AdItem and TipItem entries.
     */
    private List<Object> items=new ArrayList<Object>();
    /**
     * Data not yet shown in paged mode; loadAds moves it into items one page at a time.
     */
    private List<Object> pendingItems=new ArrayList<Object>();
    /**
     * Size of the data given to the last paged setData. Binding the last row loads another page
     * only while this exceeds pageSize.
     */
    private int pendingCount=0;

    private final  ViewGroup adContainer;
    private boolean adEnabled = true;

    /**
     * Counts each AdItem added by addAds or insertAd.
     */
    private int adCount = 0;

    protected BaseAdRecyclerViewAdapter(Context context,ViewGroup adContainer){
        this.adContainer = adContainer;
        inflater = LayoutInflater.from(context);
        // shouldShowAds is called from this constructor, so a subclass override runs before that
        // subclass's own fields are initialized.
        adEnabled = shouldShowAds();
    }

    private AdHandler getAdProvider(){
        return AdBinder.getHandler(AdManager.getInstance().getAdUnit("item_list"));

    }

    /**
     * Ads are enabled by default, you may disable them by overriding this method.
     */
    protected boolean shouldShowAds(){
        return true;
    }

    protected int getAdLayoutRes(){
        return R.layout.express_ad_view_item;
    }
    protected int getEmptyLayoutRes(){
        return R.layout.no_data_view_item;
    }

    /**
     * Returns null for out-of-range positions and for ad or tip entries.
     */
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        if(position>=0&&position<items.size()){
            Object obj = items.get(position);
            // View instances are also treated as non-data entries.
            if(obj instanceof View||obj instanceof TipItem||obj instanceof AdItem){
                return null;
            }
            return (T)obj;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a tip entry and type 1 an ad. Data items get type 2, which subclasses bind.
        T realItem = getItem(position);
        Object item = items.get(position);
        if(realItem==null&&item instanceof TipItem){
            return 0;
        }
        if(realItem==null&&item instanceof AdItem){
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();

        if(type==1){
            AdViewHolder vh = (AdViewHolder) viewHolder;
            AdItem item = (AdItem) items.get(position);
            vh.adRoot.removeAllViews();
            AdRenderer ad = item.getNativeAd();
            if(ad!=null){
                ad.render(vh.adRoot,item.getIndex());
            }
        }else if(type==0){
            TipViewHolder holder = (TipViewHolder) viewHolder;
            TipItem item = (TipItem) items.get(position);
            holder.tipView.setText(item.getText());
        }
        // Binding the last row in paged mode pulls in the next page, whose ad goes right after the
        // current end.
        if(adEnabled&&pendingCount>pageSize&&position==items.size()-1){
            loadAds(position+1);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        if(type==0){
            return new TipViewHolder(inflater.inflate(getEmptyLayoutRes(),viewGroup,false));
        }
        // Every type other than 0, including data type 2, gets an AdViewHolder here.
        return new AdViewHolder(inflater.inflate(getAdLayoutRes(),viewGroup,false));
    }

    private class TipViewHolder extends RecyclerView.ViewHolder{
        TextView tipView;
        TipViewHolder(View view){
            super(view);
            tipView = view.findViewById(R.id.tvTip);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder{
        LinearLayout adRoot;

        AdViewHolder(View view){
            super(view);
            adRoot = view.findViewById(R.id.root);
        }
    }

    private void loadAds(final int startPosition){
        // In paged mode with the queue already empty there is no next page, so no ad is requested
        // either.
        if(pendingCount>0&&pendingItems.size()==0) return;
        // Position 0 is the first page, whose ad setData requests itself; later pages request one
        // ad here and insert it at startPosition when it loads.
        final boolean loadMore = startPosition!=0;
        if(startPosition>0){
            AdHandler adProvider = AdBinder.getHandler(AdManager.getInstance().getAdUnit("item_list"));
            final NativeAd nativeAd = adProvider.createNativeAd(adContainer);
            if(nativeAd!=null){
                nativeAd.setOnLoadListener(new NativeAd.OnLoadListener(){
                    @Override
                    public void onLoaded(NativeAd ad, int count){
                        if(count > 0){
                            insertAd(startPosition,ad);
                        }
                    }
                });
                nativeAd.load(adContainer, 1);
            }
        }

        int addCount = 0;
        // Example with pageSize 12 and 30 queued items: two calls move 12 each and the third moves
        // the remaining 6. Exactly 12 left takes the else branch and moves all of them.
        if(pendingItems.size()>pageSize){
            for(int i=0;i<pageSize;i++){
                items.add(pendingItems.remove(0));
                addCount++;
            }
        }else{
            addCount += pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }
        final int end = addCount;

        // Handler() uses the calling thread's looper. The delay moves the notification out of the
        // current bind, because RecyclerView rejects change notifications while it computes a
        // layout. The first page reports a full change; a later page reports end new rows starting
        // at startPosition.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                if(loadMore){
                    notifyItemRangeInserted(startPosition,end);
                }else{
                    notifyDataSetChanged();
                }

            }
        },3);
    }

    @SuppressWarnings("unchecked")
    public void setData(List<T> data){
        // Old rows are removed and reported before any new rows are added.
        if(items.size()>0){
            items.clear();
            notifyDataSetChanged();
        }
        final int adPageSize;
        if(adEnabled){
            final NativeAd nativeAd = getAdProvider().createNativeAd(adContainer);
            // Example: 30 items with pageSize 12 give ceil(2.5) = 3 ads, and an empty list asks
            // for 0. In the paged branch only one ad is requested, for the first page.
            if(nativeAd==null||nativeAd.supportsMultiLoad()){
                if(data!=null){
                    items.addAll(data);
                }
                double ratio = (double)items.size()/(double)pageSize;
                adPageSize = (int)Math.ceil(ratio);
            }else{
                pendingItems.clear();
                if(data!=null){
                    pendingItems.addAll(data);
                }
                pendingCount = pendingItems.size();
                loadAds(0);
                adPageSize = 1;
            }
            notifyDataSetChanged();
            // The load listener is attached after the rows are reported, so addAds always works on
            // the list that was just filled.
            if(nativeAd!=null){
                nativeAd.setOnLoadListener(new NativeAd.OnLoadListener(){
                    @Override
                    public void onLoaded(NativeAd ad, int count){
                        if(count > 0){
                            addAds(false,count,ad);
                        }
                    }
                });
                nativeAd.load(adContainer,adPageSize);
            }
        }else{
            if(data!=null){
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

    }

    public void removeItem(int position) {
        // Positions out of range are ignored.
        if(position>=0&&position<items.size()){
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public int getAdCount(){
        return adCount;
    }

    private void addAds(boolean isTopPage, int quantity, NativeAd nativeAd){
        if(!isTopPage){
            // Example with 30 data items and 3 ads: ads land at positions 1, 14 and 27, that is,
            // one after the first item and then one after every 12 data items.
            int space = 1;
            for(int i=0;i<quantity;i++){
                if(space<items.size()){
                    items.add(space,new AdItem(i,nativeAd));
                    adCount++;
                    space = space+pageSize+1;
                }else{
                    // Past the end, one ad is appended and the loop stops. adCount grows only by
                    // the ads inserted.
                    items.add(new AdItem(i,nativeAd));
                    adCount++;
                    break;
                }

            }
        }else{
            // The top-page form puts a single ad before all rows.
            items.add(0,new AdItem(0,nativeAd));
            adCount+=1;
        }
        notifyDataSetChanged();
    }

    private void insertAd(int position, NativeAd nativeAd){
        if(position<=items.size()){
            // Inserts at the given position. A list that setData emptied or cut below it since the
            // load began gets the ad appended instead.
            items.add(position, new AdItem(0,nativeAd));
            adCount++;
        }else{
            position = items.size();
            items.add(new AdItem(0,nativeAd));
            adCount++;
        }

        notifyItemInserted(position);
    }

    /**
     * index is passed to AdRenderer.render when the row is bound. addAds uses its loop index and
     * insertAd uses 0.
     */
    public static class AdItem{
        private NativeAd nativeAd;
        private int index;

        public AdItem(int index,NativeAd nativeAd){
            this.index = index;
            this.nativeAd = nativeAd;
        }

        public int getIndex(){
            return index;
        }

        public NativeAd getNativeAd(){
            return nativeAd;
        }
    }

    public static class TipItem{
        private String text;

        public String getText(){
            return text;
        }
    }
}
