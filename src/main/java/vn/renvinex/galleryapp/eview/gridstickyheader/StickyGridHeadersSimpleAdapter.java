package vn.renvinex.galleryapp.eview.gridstickyheader;

/**
 * An adapter whose items with equal getHeaderId share one header, drawn by getHeaderView
 * (the StickyGridHeaders library's simple adapter contract).
 */
public interface StickyGridHeadersSimpleAdapter extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {
}
