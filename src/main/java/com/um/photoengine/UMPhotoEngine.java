/*
 * A photo editing engine for Android that runs each image's edit requests on one shared background
 * thread and reports each result to the caller's Handler. Each photo keeps three sets of layers:
 * committed layers, pending preview copies that effect, warp and editor requests write to, and
 * one-step backups used by revert. After each request the layers are drawn onto a full-size
 * composite bitmap, and a preview bitmap is derived from it by scaling, fitting or copying. The
 * usual call order is CreatePhoto, then BeginProcessImage as often as needed, then EndProcessImage
 * to read the bitmaps once a message arrives, then a commit or cancel request to settle the edits,
 * and finally ReleasePhoto.
 */
package com.um.photoengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds one task queue and one worker thread shared by every photo it creates, so requests from
 * all photos are handled one after another.
 */
public class UMPhotoEngine {

    private static UMPhotoEngine staticInstance = null;

    /**
     * Loop flag for the worker thread; while it is nonzero the worker keeps taking tasks.
     */
    private int mRunning = 1;
    private int mPhotoInstanceCount = 0;

    /**
     * Photos with pending requests. A photo is offered once per BeginProcessImage call, so the
     * same photo can be in the queue several times.
     */
    private LinkedBlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<Runnable>();

    private WorkThread mWorkThread = new WorkThread();

    /**
     * The first call constructs the engine, which starts the worker thread, and later calls return
     * that same instance.
     */
    public static UMPhotoEngine getDefault(){

        if (staticInstance == null){
            staticInstance = new UMPhotoEngine();
        }
        return staticInstance;
    }

    private UMPhotoEngine(){
        mWorkThread.start();
    }



    /**
     * The photo posts its result messages to this Handler. Its constructor copies the bitmap, so
     * the caller's bitmap is not edited.
     */
    public IPhoto CreatePhoto(Handler cbHandler, Bitmap bitMap){
        mPhotoInstanceCount ++;
        return new UMPhoto(cbHandler, bitMap);
    }

    /**
     * The cast means only photos made by CreatePhoto can be passed here. Release is synchronized
     * with the photo's run, so a pass already in progress finishes first.
     */
    public void ReleasePhoto(IPhoto photo){
        mPhotoInstanceCount --;
        ((UMPhoto)photo).Release();
    }

    /**
     * Runs each queued photo's run method on this one thread, one after another.
     */
    private class WorkThread extends Thread {

        @Override
        public void run() {

            while (mRunning != 0 ){
                Runnable r = null;

                try {
                    // take blocks while the queue is empty. An interrupt leaves r null, and the
                    // loop goes back to waiting.
                    r = mTaskQueue.take();

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (r != null) {
                    r.run();
                }
            }
        }
    }

    /**
     * Editing state for one image. Commit flattens the composite into a single new background
     * layer. Cancel throws away every pending edit and keeps only the background.
     */
    public class UMPhoto implements Runnable, IPhoto {

        private static final String TAG = "UMPhoto";

        private UMPhotoJNI                       mUMPhotoJNI;
        private LinkedBlockingQueue<OpConfig>    mOpCfgQueue;
        /**
         * Committed layers keyed by id; PicLayer.layerMain is the background, which also sets the
         * size of the composite.
         */
        private HashMap<Integer, PicLayer>       mPicLayerMap;
        /**
         * For each layer, the state it had before its latest effect, warp or editor request.
         * Revert reads from this map.
         */
        private HashMap<Integer, PicLayer>       mBackupPicLayerMap;
        /**
         * Pending versions of layers. At compose time a layer's entry here is drawn in place of
         * its committed entry.
         */
        private HashMap<Integer, PicLayer>       mPrevPicLayerMap;
        /**
         * Full-size composite that every layer is drawn onto. It is replaced when the background's
         * size changes.
         */
        private Bitmap mComposeBMP;
        /**
         * Output derived from the composite at the end of every compose.
         */
        private Bitmap mPreviewBMP;
        private Canvas mComposeCanvas;
        private Paint  mComposePaint;

        private Handler mCbHandler;
        /**
         * Holds the last effect, warp or editor request. Preview, commit, cancel, revert and
         * update requests leave it unchanged. At the start of each request mPrevOpCfg takes its
         * value, and revert reads mPrevOpCfg.
         */
        private OpConfig mCurrOpCfg;
        private OpConfig mPrevOpCfg;

        /**
         * While false, compose skips redrawing the layers and only rebuilds the preview from the
         * existing composite. Preview requests do not set it.
         */
        private boolean  mIsDirty = true;

        /**
         * Preview scale per axis; 1.0 means full size. Fit mode recomputes both values on every
         * compose.
         */
        private float    mPrevScaleX = 1.0f;
        private float    mPrevScaleY = 1.0f;
        private boolean  mIsPreviewFit = false;
        private float    mFitSizeWidth = 800;
        private float    mFitSizeHeight = 600;

        /**
         * Taken from the input bitmap. It enables the alpha-preserving preview branch in
         * ProcessCompose.
         */
        private boolean  mSrcHasAlpha = false;

        /**
         * Intermediate result shared by blur and sharpen. It is reused while consecutive requests
         * keep the same sub-type and the source size stays the same.
         */
        private Bitmap mTempBmp = null;

        public UMPhoto(Handler cbHandler, Bitmap bitMap){
            mUMPhotoJNI = new UMPhotoJNI();
            mOpCfgQueue = new LinkedBlockingQueue<OpConfig>();
            mCbHandler = cbHandler;

            mPicLayerMap = new HashMap<Integer, PicLayer>();
            mBackupPicLayerMap = new HashMap<Integer, PicLayer>();
            mPrevPicLayerMap = new HashMap<Integer, PicLayer>();

            mSrcHasAlpha = bitMap.hasAlpha();
            // The background layer gets a mutable ARGB_8888 copy. The composite gets a second
            // copy, so drawing on the composite does not write into the layer's bitmap.
            PicLayer picLayer = new PicLayer(PicLayer.layerMain, bitMap.copy(Bitmap.Config.ARGB_8888, true));
            mPicLayerMap.put(picLayer.id, picLayer);

            // 初始化合成画布
            mComposeBMP = bitMap.copy(Bitmap.Config.ARGB_8888, true);
            mComposeCanvas = new Canvas(mComposeBMP);
            mComposePaint  = new Paint();
        }

        /**
         * Must be the last call on this photo. It calls Recycle on every layer, recycles the
         * composite, preview and temp bitmaps, and sets to null the fields that later calls would
         * use.
         */
        public synchronized void Release(){
            // Synchronized with run(), so a pass in progress ends first; the replies it posted are
            // dropped, since the caller is going away.
            mCbHandler.removeCallbacksAndMessages(null);
            RecycleTemp();
            CleanPicHashMap(mPicLayerMap);
            CleanPicHashMap(mPrevPicLayerMap);

            if (mComposeBMP != null && !mComposeBMP.isRecycled()){
                mComposeBMP.recycle();
            }

            if (mPreviewBMP != null && !mPreviewBMP.isRecycled()){
                mPreviewBMP.recycle();
            }

            mPicLayerMap.clear();
            CleanPicHashMap(mBackupPicLayerMap);
            mOpCfgQueue.clear();

            mUMPhotoJNI.Release();

            mComposeBMP = null;
            mPreviewBMP = null;
            mComposeCanvas = null;
            mPicLayerMap = null;
            mUMPhotoJNI = null;
            mComposePaint = null;
            mCbHandler = null;
        }

        @Override
        public void BeginProcessImage(OpConfig opCfg) {
            // The request is queued before the photo is offered, so the worker finds it. Because
            // run drains the whole request queue, a later offer of the same photo can find nothing
            // left to do.
            mOpCfgQueue.offer(opCfg);
            mTaskQueue.offer(this);
        }

        @Override
        public OpResult EndProcessImage() {
            // The getters read the fields each time they are called, not when EndProcessImage
            // returns, so after a later pass they return the newer bitmaps.
            return new OpResult() {
                @Override
                public PicLayer GetPicLayer(int layerId) {
                    return UMPhoto.this.GetPicLayer(layerId);
                }

                @Override
                public Bitmap GetComposeBMP() {
                    return UMPhoto.this.mComposeBMP;
                }

                @Override
                public Bitmap GetPreviewBMP() {
                    return UMPhoto.this.mPreviewBMP;
                }
            };
        }


        /**
         * Any layer with the same id is first recycled and removed from all three maps. The map
         * then stores a new PicLayer built from the argument, not the argument itself.
         */
        @Override
        public void AddPicLayer(PicLayer layer){
            //首先删除图层
            RemovePicLayer(layer.id);
            PicLayer newLayer = new PicLayer(layer, true);
            mPicLayerMap.put(layer.id, newLayer);
        }

        @Override
        public PicLayer GetPicLayer(int layerId){

            // Returns the committed layer only; a pending preview version of it is not visible
            // through this method.
            return mPicLayerMap.get(layerId);
        }

        @Override
        public void RemovePicLayer(int layerId){
            // The layer is removed from all three maps, so neither compose nor revert can bring it
            // back.
            PicLayer layer = mPrevPicLayerMap.remove(layerId);
            if (layer != null){
                layer.Recycle();
            }

            layer = mPicLayerMap.remove(layerId);
            if (layer != null){
                layer.Recycle();
            }

            layer = mBackupPicLayerMap.remove(layerId);
            if (layer != null){
                layer.Recycle();
            }
        }

        /**
         * Drains this photo's request queue one request at a time: it merges duplicates,
         * dispatches by type, recomposes on success and posts one message per handled request. The
         * method is synchronized so that Release cannot free bitmaps during a pass.
         */
        @Override
        public synchronized void run() {
            // Only run takes from this queue, and Release is synchronized with it, so a nonzero
            // size means the take below returns at once.
            while (mOpCfgQueue.size() != 0){
                boolean rt = false;
                OpConfig localOp = null;

                mPrevOpCfg = mCurrOpCfg;
                try {
                    localOp = mOpCfgQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (localOp != null){
                    // Removing matches while iterating works because LinkedBlockingQueue iterators
                    // are weakly consistent. Merging can reorder requests: with [alpha 10, move,
                    // alpha 20] queued, alpha 20 runs first and the move runs after it.
                    Iterator<OpConfig> iter = mOpCfgQueue.iterator();

                    while (iter.hasNext()){
                        OpConfig entry = iter.next();

                        // Only the newest pending request with the same type, sub-type and layer
                        // is kept. Each match replaces localOp and leaves the queue, so a burst of
                        // slider moves costs one render. Mosaic strokes and relative moves and
                        // scales add up, so each of those is kept.
                        if (localOp.opType == entry.opType && localOp.opSubType == entry.opSubType && localOp.layerId == entry.layerId
                                && localOp.opSubType != OpSubType.eSubTypeEffectMosaic
                                && localOp.opSubType != OpSubType.eSubTypeEditorPostRSM
                                && localOp.opSubType != OpSubType.eSubTypePreviewScale){
                            localOp = entry;
                            //删除队列中重复元素
                            mOpCfgQueue.remove(entry);
                        }
                    }

                    // A change of sub-type drops the blur and sharpen cache. For example,
                    // switching from blur to sharpen recomputes the intermediate instead of
                    // blending in the blurred one.
                    if (mPrevOpCfg != null && mPrevOpCfg.opSubType != localOp.opSubType){
                        RecycleTemp();
                    }

                    // Effect, warp and editor requests first snapshot the target layer for revert,
                    // then edit its preview copy.
                    switch (localOp.opType){
                        case eTypePreview:
                            rt = ProcessPreview(localOp);
                            break;
                        case eTypeEffect:
                            mCurrOpCfg = localOp;
                            mIsDirty = true;
                            BackupPicLayer(localOp.layerId);
                            rt = ProcessEffect();
                            break;
                        case eTypeWarp:
                            mCurrOpCfg = localOp;
                            mIsDirty = true;
                            BackupPicLayer(localOp.layerId);
                            rt = ProcessWarp();
                            break;
                        case eTypeEditor:
                            mCurrOpCfg = localOp;
                            mIsDirty = true;
                            BackupPicLayer(localOp.layerId);
                            rt = ProcessEditor();
                            break;
                        case eTypeCommit:
                            rt = ProcessCommit();
                            break;
                        case eTypeCancel:
                            rt = ProcessCancel();
                            mIsDirty = true;
                            break;
                        // Revert has no break, so it continues into the update case. That reports
                        // success, and the layers are recomposed with the restored layer.
                        case eTypeRevert:
                            mIsDirty = true;
                            ProcessRevert();
                        case eTypeUpdate:
                            mIsDirty = true;
                            rt = true;
                            break;
                        default:
                            break;
                    }

                    // Compose runs only after a successful step. For example, an effect on a
                    // missing layer id returns false and posts CBEvent_Error with no redraw.
                    if (rt){
                        rt = ProcessCompose();
                    }

                    // arg1 and arg2 carry the merged request's type and sub-type, so the Handler
                    // can tell which request this result belongs to.
                    Message msglocal = Message.obtain();
                    {
                        //这里给响应返回一些辅助信息
                        msglocal.what = rt ? CBEvent_Success : CBEvent_Error;
                        msglocal.arg1 = localOp.opType.getValue();
                        msglocal.arg2 = localOp.opSubType.getValue();
                    }
                    mCbHandler.sendMessage(msglocal);
                }
            }
        }

        /***
         * 合成大图
         */
        private boolean ProcessCompose(){
            int composeWidth  = mComposeBMP.getWidth();
            int composeHeight = mComposeBMP.getHeight();

            // The background is drawn first on a canvas cleared to black when it is the only layer
            // and to white otherwise. Each other layer follows, using its preview version when one
            // exists. Without a background, the canvas keeps its previous pixels and size.
            if (mIsDirty){
                mIsDirty = false;

                //只画一个背景图
                PicLayer layer = mPrevPicLayerMap.get(PicLayer.layerMain);

                if (layer == null){
                    layer = mPicLayerMap.get(PicLayer.layerMain);
                }

                if (layer != null){ //背景图有可能被删除 比如在背景上放上相框 然后删除背景
                    int mainHeight = layer.bitMap.getHeight();
                    int mainWidth  = layer.bitMap.getWidth();

                    //如果背景图改变大小，则重新生成合成位图
                    if (mainWidth != composeWidth || mainHeight != composeHeight){
                        // The composite is rebuilt at the background's size. For example, cutting
                        // a 1000x800 background to 500x400 gives a 500x400 composite.
                        mComposeBMP.recycle();
                        mComposeBMP = Bitmap.createBitmap(mainWidth, mainHeight, Bitmap.Config.ARGB_8888);
                        mComposeCanvas.setBitmap(mComposeBMP);
                        composeWidth  = mainWidth;
                        composeHeight = mainHeight;
                    }

                    if (mPicLayerMap.size() == 1){
                        mComposeCanvas.drawColor(Color.BLACK);
                    }else{
                        mComposeCanvas.drawColor(Color.WHITE);
                    }

                    DrawOneLayer(layer);
                }

                // Layers other than the background are drawn in HashMap iteration order, which
                // does not follow the order in which layers were added. Overlapping layers can
                // therefore stack in any order.
                Iterator<Map.Entry<Integer, PicLayer>> iter = mPicLayerMap.entrySet().iterator();

                while (iter.hasNext()){
                    Map.Entry<Integer, PicLayer> entry = iter.next();
                    Integer id = entry.getKey();
                    layer = entry.getValue();

                    if (id == PicLayer.layerMain) continue;

                    //如果存在差分图片则使用差分图片
                    if (mPrevPicLayerMap.containsKey(id)){
                        layer = mPrevPicLayerMap.get(id);
                    }

                    DrawOneLayer(layer);
                }
            }

            // Fit mode scales both axes by the smaller ratio so the whole composite fits in the
            // box. A 1600x900 composite in an 800x600 box gives ratios 0.5 and 0.667, so 0.5 is
            // used and the preview is 800x450.
            if (mIsPreviewFit){

                float scaleX = mFitSizeWidth / composeWidth;
                float scaleY = mFitSizeHeight / composeHeight;
                scaleX = (scaleX > scaleY) ? scaleY : scaleX;

                mPrevScaleX = scaleX;
                mPrevScaleY = scaleX;
            }

            // If either axis differs from 1 by more than 0.001, the preview is drawn through a
            // scale matrix. For example, a scale of 0.5 gives a half-size preview.
            if (mPrevScaleX - 1.0f > 0.001f || mPrevScaleY - 1.0f > 0.001f ||
                    1.0f - mPrevScaleX > 0.001f || 1.0f - mPrevScaleY > 0.001f){

                int previewW = (int)(composeWidth * mPrevScaleX);
                int previewH = (int)(composeHeight * mPrevScaleY);

                //对合成位图进行缩放
                mPreviewBMP = Bitmap.createBitmap(previewW, previewH, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(mPreviewBMP);

                Matrix matrixPos = new Matrix();
                matrixPos.setScale(mPrevScaleX, mPrevScaleY);
                c.drawBitmap(mComposeBMP, matrixPos, null);
            }else if(mSrcHasAlpha && mPicLayerMap.size() == 1 && mPicLayerMap.containsKey(PicLayer.layerMain)){
                //当有且仅有一张背景图的时候 我们才处理alpha通道的预览(抠图等..)
                mPreviewBMP = mComposeBMP.copy(Bitmap.Config.ARGB_8888, true);

                // Here the preview is a full-size copy of the composite. The CopyAlpha effect then
                // takes the alpha channel from the background's own pixels, because the composite
                // was cleared to opaque black before drawing.
                OpConfig op = new OpConfig(OpType.eTypeEffect, OpSubType.eSubTypeEffectCopyAlpha);

                PicLayer layer = mPrevPicLayerMap.get(PicLayer.layerMain);

                if (layer == null){
                    layer = mPicLayerMap.get(PicLayer.layerMain);
                }

                mUMPhotoJNI.ProcessEffect(layer.bitMap, mPreviewBMP, op);
            }else {
                // Bitmap.copy with isMutable false gives an immutable preview, so callers cannot
                // draw into it.
                mPreviewBMP = mComposeBMP.copy(Bitmap.Config.ARGB_8888, false);
            }

            return true;
        }

        /**
         * 画一层图像
         */
        private boolean DrawOneLayer(PicLayer layer ){
            // A layer with a bitmap is drawn as an image even if it also has text. A layer with
            // neither draws nothing and returns false, which ProcessCompose does not check.
            boolean rt = false;

            if (layer != null){
                if (layer.bitMap != null){ // 简单图层
                    rt = DrawBitmapLayer(layer);
                }else if(layer.text != null){
                    rt = DrawTextLayer(layer);
                }
            }

            return rt;
        }

        /***
         * 绘制文字图层
         */
        private boolean DrawTextLayer(PicLayer layer){
            // Text is drawn with a new Paint, starting its baseline at offsetX, offsetY in
            // composite pixels, with no centering. A textsize of 0 keeps the Paint's default size.
            Paint paint = new Paint();
            paint.setAlpha(layer.alpha);
            paint.setColor(layer.color);
            if (layer.textsize != 0){
                paint.setTextSize(layer.textsize);
            }

            mComposeCanvas.drawText(layer.text, layer.offsetX, layer.offsetY, paint);

            return true;
        }

        /***
         * 绘制图片图层
         */
        private boolean DrawBitmapLayer(PicLayer layer){
            // The layer is rotated about its own center, then scaled, then centered on the
            // composite and shifted by its offsets. For example, a 400-wide layer at scale 2 on a
            // 1000-wide composite lands at x = (1000 - 800) / 2 = 100, plus offsetX.
            int nDstW = mComposeBMP.getWidth();
            int nDstH = mComposeBMP.getHeight();

            int nSrcW = layer.bitMap.getWidth();
            int nSrcH = layer.bitMap.getHeight();

            Matrix matrixPos = new Matrix();
            matrixPos.setRotate(layer.rotateD, nSrcW/2, nSrcH/2);
            matrixPos.postScale(layer.scaleX, layer.scaleY);
            matrixPos.postTranslate((nDstW - nSrcW * layer.scaleX) / 2 + layer.offsetX, (nDstH - nSrcH * layer.scaleY) / 2 + layer.offsetY);

            // Saturation, contrast and light take effect here at draw time. The matching effect
            // requests only store numbers on the preview layer and do not change its pixels.
            ColorMatrix cm = BuildColorMatrix(layer.saturation, layer.contrast, layer.light); // 饱和度、对比度、明暗度
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

            // mComposePaint is shared across layers, so both the filter and the alpha are set here
            // for every layer. Otherwise a layer would inherit the previous layer's settings.
            mComposePaint.setColorFilter(cf);
            mComposePaint.setAlpha(layer.alpha);
            mComposeCanvas.drawBitmap(layer.bitMap, matrixPos, mComposePaint);

            return true;
        }


        /**
         * 指定图层处理特效
         */
        private boolean ProcessEffect(){
            // Most sub-types read the committed bitmap and write the preview copy, so repeated
            // requests replace one another instead of stacking. Mosaic works on the preview in
            // place instead. A missing layer, or one without a bitmap such as a text layer, fails.
            PicLayer layer = mPicLayerMap.get(mCurrOpCfg.layerId);
            PicLayer layerPrev = mPrevPicLayerMap.get(mCurrOpCfg.layerId);
            boolean rt = false;

            if (layer != null && layer.bitMap != null){
                //建立图层差分map
                if (layerPrev == null) {
                    layerPrev = new PicLayer(layer, true);
                    mPrevPicLayerMap.put(mCurrOpCfg.layerId, layerPrev);
                }

                switch (mCurrOpCfg.opSubType){
                    case eSubTypeEffectAlpha:
                        // The value is truncated, then clamped to 0..255. For example, 300.7 gives
                        // 255 and -4 gives 0.
                        int alpha = (int)mCurrOpCfg.arg1;
                        if (alpha > 255){
                            alpha = 255;
                        }else if (alpha < 0){
                            alpha = 0;
                        }
                        layerPrev.alpha = alpha;
                        break;
                    case eSubTypeEffectLight: //明亮度
                        layerPrev.light = mCurrOpCfg.arg1;
                        break;
                    case eSubTypeEffectContrast: //对比度
                        layerPrev.contrast = mCurrOpCfg.arg1;
                        break;
                    case eSubTypeEffectSaturation: //饱和度
                        layerPrev.saturation = mCurrOpCfg.arg1;
                        break;
                    case eSubTypeEffectGray://黑白
                        EffectGray(layer.bitMap, layerPrev.bitMap);
                        break;
                    case eSubTypeEffectBlur:
                        EffectBlur(layer.bitMap, layerPrev.bitMap, mCurrOpCfg);
                        break;
                    case eSubTypeEffectMirror:
                        // Mirror replaces the preview's bitmap with a new flipped bitmap instead
                        // of drawing into the existing one.
                        layerPrev.bitMap = EffectMirror(layer.bitMap);
                        break;
                    case eSubTypeEffectSharpen:
                        EffectSharpen(layer.bitMap, layerPrev.bitMap, mCurrOpCfg);
                        break;
                    case eSubTypeEffectMosaic:
                        // 马赛克在差分图层上累加处理
                        mUMPhotoJNI.ProcessEffect(layerPrev.bitMap, layerPrev.bitMap, mCurrOpCfg);
                        break;
                    case eSubTypeEffectColorSketch:
                       EffectColorSketch(layer.bitMap, layerPrev.bitMap, mCurrOpCfg);
                        break;
                    default:
                        //使用JNI进行特效处理
                        mUMPhotoJNI.ProcessEffect(layer.bitMap, layerPrev.bitMap, mCurrOpCfg);
                        break;
                }

                rt = true;
            }

            return rt;
        }

        /**
         * 指定图层图像变形
         */
        private boolean ProcessWarp(){
            // The whole warp is done by the native effect call, from the committed bitmap into the
            // preview, so each request starts again from the unwarped image.
            PicLayer layer = mPicLayerMap.get(mCurrOpCfg.layerId);
            PicLayer layerPrev = mPrevPicLayerMap.get(mCurrOpCfg.layerId);
            boolean rt = false;

            if (layer != null && layer.bitMap != null){
                //建立图层差分map
                if (layerPrev == null) {
                    layerPrev = new PicLayer(layer, true);
                    mPrevPicLayerMap.put(mCurrOpCfg.layerId, layerPrev);
                }

                mUMPhotoJNI.ProcessEffect(layer.bitMap, layerPrev.bitMap, mCurrOpCfg);

                rt = true;
            }

            return rt;
        }


        /**
         * 处理编辑操作
         */
        private boolean ProcessEditor(){
            PicLayer layer = mPicLayerMap.get(mCurrOpCfg.layerId);
            PicLayer layerPrev = mPrevPicLayerMap.get(mCurrOpCfg.layerId);
            boolean rt = false;

            if (layer != null && layer.bitMap != null){
                //建立图层差分map
                if (layerPrev == null) {
                    // A bitmap of its own, so recycling the previews at cancel keeps the layer's.
                    layerPrev = new PicLayer(layer, true);
                    mPrevPicLayerMap.put(mCurrOpCfg.layerId, layerPrev);
                }

                // Rotate, scale, move and set-RSM store absolute values. Post-RSM adjusts the
                // current preview values: offsets add, both scales multiply by arg1 when it is
                // nonzero, and degrees add. For example, a scale of 2 followed by post-RSM with
                // arg1 0.5 gives 1.
                switch (mCurrOpCfg.opSubType){
                    case eSubTypeEditorRotate: //旋转
                        // The cast truncates the angle to whole degrees, so 45.9 becomes 45.
                        layerPrev.rotateD = (int)mCurrOpCfg.arg1;
                        break;
                    case eSubTypeEditorScale: //指定图片缩放的比例
                        layerPrev.scaleX = mCurrOpCfg.arg1;
                        layerPrev.scaleY = mCurrOpCfg.arg2;
                        break;
                    case eSubTypeEditorMove: //设置图层偏移
                        layerPrev.offsetX = mCurrOpCfg.x1;
                        layerPrev.offsetY = mCurrOpCfg.y1;
                        break;
                    case eSubTypeEditorPostRSM:
                        layerPrev.offsetX += mCurrOpCfg.x1;
                        layerPrev.offsetY += mCurrOpCfg.y1;

                        if (mCurrOpCfg.arg1 != 0){
                            layerPrev.scaleX *= mCurrOpCfg.arg1;
                            layerPrev.scaleY *= mCurrOpCfg.arg1;
                        }

                        layerPrev.rotateD += (int)mCurrOpCfg.arg2;
                        break;
                    case eSubTypeEditorSetRSM: //设置图层RSM
                        layerPrev.offsetX = mCurrOpCfg.x1;
                        layerPrev.offsetY = mCurrOpCfg.y1;

                        // An arg1 of 0 stands for no scaling and gives 1 on both axes.
                        layerPrev.scaleX = (mCurrOpCfg.arg1 != 0) ? mCurrOpCfg.arg1 : 1.0f;
                        layerPrev.scaleY = (mCurrOpCfg.arg1 != 0) ? mCurrOpCfg.arg1 : 1.0f;

                        layerPrev.rotateD = (int)mCurrOpCfg.arg2;
                        break;
                    case eSubTypeEditorCut: //裁剪操作
                        // The cut rectangle runs from (x1, y1) to (x2, y2) and is taken from the
                        // committed bitmap. For example, (10, 20) to (110, 70) gives a 100x50
                        // crop.
                        int x = mCurrOpCfg.x1;
                        int y = mCurrOpCfg.y1;
                        int w = mCurrOpCfg.x2 - mCurrOpCfg.x1;
                        int h = mCurrOpCfg.y2 - mCurrOpCfg.y1;
                        layerPrev.bitMap = EditorCut(layer.bitMap, x, y, w, h);
                        break;
                    default:
                        break;
                }

                rt = true;
            }

            return rt;
        }

        /**
         * 备份图层: 操作前的差分图层, 没有时为原图层
         */
        private void BackupPicLayer(int layerId){
            // The snapshot is the state the coming edit starts from: the preview if there is one,
            // otherwise the committed layer. Any older backup for the same id is recycled, so only
            // one step back is kept.
            PicLayer layer = mPrevPicLayerMap.get(layerId);
            if (layer == null){
                layer = mPicLayerMap.get(layerId);
            }

            PicLayer backup = mBackupPicLayerMap.remove(layerId);
            if (backup != null){
                backup.Recycle();
            }

            if (layer != null){
                mBackupPicLayerMap.put(layerId, new PicLayer(layer, true));
            }
        }

        /**
         * 撤销当前操作
         */
        private boolean ProcessRevert(){
            // If no effect, warp or editor request has run yet, nothing is restored.
            if (mPrevOpCfg != null){
                // Restores the layer touched by the previous state-changing op, as it was before
                // that op, from the backup map into the previews; each backup serves once.
                PicLayer layer = mBackupPicLayerMap.remove(mPrevOpCfg.layerId);
                if (layer != null){
                    PicLayer layerPrev = mPrevPicLayerMap.put(mPrevOpCfg.layerId, layer);
                    if (layerPrev != null){
                        layerPrev.Recycle();
                    }
                }
            }
            return true;
        }

        /***
         * 提交所有操作
         */
        private boolean ProcessCommit(){
            // The composite already shows every pending edit, so copying it into a new background
            // flattens all layers into one. Every earlier layer, preview and backup is recycled
            // first. The composite belongs to none of those maps, so it can still be copied
            // afterwards.
            mUMPhotoJNI.Reset();

            RecycleTemp();

            CleanPicHashMap(mPicLayerMap);
            CleanPicHashMap(mPrevPicLayerMap);
            CleanPicHashMap(mBackupPicLayerMap);

            PicLayer layer = new PicLayer(PicLayer.layerMain, mComposeBMP.copy(Bitmap.Config.ARGB_8888, true));

            mPicLayerMap.put(layer.id, layer);

            return true;
        }

        /***
         * 清除图层
         */
        private boolean CleanPicHashMap(HashMap<Integer, PicLayer> picHashMap){
            // Calls Recycle on every layer and then empties the map. A null map is left alone and
            // gives false.
            if (picHashMap != null){
                Iterator<Map.Entry<Integer, PicLayer>> iter = picHashMap.entrySet().iterator();

                while (iter.hasNext()){
                    Map.Entry<Integer, PicLayer> entry = iter.next();
                    PicLayer layer = entry.getValue();

                    if (layer != null){
                        layer.Recycle();
                    }
                }

                picHashMap.clear();
            }else{
                return false;
            }
            return true;
        }

        /***
         * 撤销处理
         */
        private boolean ProcessCancel(){
            // run sets mIsDirty after this returns, so the next compose redraws from the reset
            // background alone.
            mUMPhotoJNI.Reset();

            RecycleTemp();

            // Layer 0 is taken out before clearing so it survives with default parameters while
            // every other layer and all previews are recycled. Without a background (it may have
            // been removed) nothing survives.
            PicLayer layer = mPicLayerMap.remove(PicLayer.layerMain);
            if (layer != null){
                layer.ResetParam(); //设置默认值
            }

            CleanPicHashMap(mPicLayerMap);
            CleanPicHashMap(mPrevPicLayerMap);
            CleanPicHashMap(mBackupPicLayerMap);

            if (layer != null){
                mPicLayerMap.put(PicLayer.layerMain, layer);
            }
            return true;
        }

        /***
         * 处理预览
         */
        private boolean ProcessPreview(OpConfig op){
            // Only the preview scale state changes here. run still composes afterwards, but the
            // layers are redrawn only if mIsDirty is set.
            switch (op.opSubType){
                case eSubTypePreviewNormal: //1:1显示
                    mPrevScaleX = 1.0f;
                    mPrevScaleY = 1.0f;
                    mIsPreviewFit = false;
                    break;
                case eSubTypePreviewScale: //按比例缩放
                    // The factors multiply. Starting from 1.0, two requests of 0.5 give 0.25.
                    // Coming from fit mode, they multiply the last factor that fit computed.
                    mPrevScaleX *= op.arg1;
                    mPrevScaleY *= op.arg2;
                    mIsPreviewFit = false;
                    break;
                case eSubTypePreviewFit: //屏幕适应
                    mFitSizeWidth = op.arg1;
                    mFitSizeHeight = op.arg2;
                    mIsPreviewFit = true;
                    break;
                default:
                    break;
            }
            return true;
        }

        /***
         * 回收
         */
        private void RecycleTemp(){
            // Clears the field as well, so the next blur or sharpen creates a new intermediate.
            if (mTempBmp != null) {
                mTempBmp.recycle();
            }
            mTempBmp = null;
        }

        /**
         * 模糊效果: 圆内清晰, 外环半透明叠加原图, 其余为模糊图
         */
        private void EffectBlur(Bitmap bmpSrc, Bitmap bmpdst, OpConfig opcfg){

            // The blurred image is computed only when the cache is empty or its size differs.
            // Later blur requests in the same run of sub-types reuse it and only redraw the
            // circles at the new center and radii.
            if (mTempBmp == null ||
                    mTempBmp.getWidth() != bmpSrc.getWidth() ||
                    mTempBmp.getHeight() != bmpSrc.getHeight()){

                if (mTempBmp != null) {
                    mTempBmp.recycle();
                }
                mTempBmp = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), Bitmap.Config.ARGB_8888);
                mUMPhotoJNI.ProcessEffect(bmpSrc, mTempBmp, opcfg);
            }

            Canvas c = new Canvas(bmpdst);
            Path path = new Path();

            // The blurred image fills the whole destination; the sharp areas are drawn on top of
            // it.
            Paint paint = new Paint();

            //先画背景
            c.drawBitmap(mTempBmp, 0, 0, paint);

            //画出原始图
            path.addCircle(opcfg.x1, opcfg.y1, opcfg.arg1, Path.Direction.CCW);
            // The first clip is undone by restore, so each circle is clipped on its own. arg1 is
            // the outer half-transparent radius and arg2 the inner fully sharp radius.
            c.save();
            c.clipPath(path);
            paint.setAlpha(128);
            c.drawBitmap(bmpSrc, 0, 0, paint);
            c.restore();

            //画清晰圆
            path.reset();
            path.addCircle(opcfg.x1, opcfg.y1, opcfg.arg2, Path.Direction.CCW);
            // This second clip is not restored, because the canvas is discarded when the method
            // returns.
            c.clipPath(path);
            paint.setAlpha(255);
            c.drawBitmap(bmpSrc, 0, 0, paint);
        }

        /**
         * 边缘锐化效果: 在原图上按强度叠加锐化图
         */
        private void EffectSharpen(Bitmap bmpSrc, Bitmap bmpdst, OpConfig opcfg){
            // Same cache rule as blur: the sharpened image is computed once and reused while the
            // sub-type and the size stay the same.
            if (mTempBmp == null ||
                    mTempBmp.getWidth() != bmpSrc.getWidth() ||
                    mTempBmp.getHeight() != bmpSrc.getHeight()){
                if (mTempBmp != null) {
                    mTempBmp.recycle();
                }

                mTempBmp = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), Bitmap.Config.ARGB_8888);
                mUMPhotoJNI.ProcessEffect(bmpSrc, mTempBmp, opcfg);
            }

            Canvas c = new Canvas(bmpdst);

            //画底层背景
            c.drawBitmap(bmpSrc, 0, 0, null);

            Paint paint = new Paint();
            // arg1 is clamped to 0..1, and the sharpened image is blended in at an alpha of at
            // most 80 out of 255. For example, 0.5 gives an alpha of 40.
            float alpha = 1.0f;
            //覆盖锐化图片
            if (opcfg.arg1 < 0) {
                alpha = 0.0f;
            }else if(opcfg.arg1 > 1.0f){
                alpha = 1.0f;
            }else{
                alpha = opcfg.arg1;
            }

            paint.setAlpha((int)(80 * alpha));
            c.drawBitmap(mTempBmp, 0, 0, paint);
        }

        /**
         * 彩绘效果, 有第二个参数时再叠加边缘图层处理
         */
        private void EffectColorSketch(Bitmap bmpSrc, Bitmap bmpdst, OpConfig opcfg){
            // The first pass writes the sketch into the destination bitmap.
            mUMPhotoJNI.ProcessEffect(bmpSrc, bmpdst, opcfg);

            // When arg5 has more than one value, a second pass runs in place on the result with
            // the ColorSketchLayer sub-type and arg5[1] as its value.
            if (opcfg.arg5.length > 1){
                OpConfig op1 = new OpConfig(opcfg.opType, OpSubType.eSubTypeEffectColorSketchLayer, opcfg.arg5[1]);
                mUMPhotoJNI.ProcessEffect(bmpdst, bmpdst, op1);
            }
        }

        /***
         * 镜像特别处理
         */
        private Bitmap EffectMirror(Bitmap bmpSrc){
            int w = bmpSrc.getWidth();
            int h = bmpSrc.getHeight();

            Matrix m = new Matrix();
            // The matrix scales x by -1. createBitmap moves the transformed bounds back to the
            // origin, so the result keeps the w x h size.
            m.setValues(new float[]{-1,0,0, 0,1,0,  0,0,1});
            return Bitmap.createBitmap(bmpSrc, 0, 0, w, h, m, true);
        }

        /***
         * bmpGray必须和bmpSrc大小相等
         */
        private void EffectGray(Bitmap bmpSrc, Bitmap bmpGray){
            // The weights 0.299, 0.587 and 0.114 add up to 1, so white stays white and pure red
            // 255 becomes 76. Alpha passes through unchanged. bmpGray must be mutable, because a
            // Canvas draws into it.
            Canvas c = new Canvas(bmpGray);
            Paint paint = new Paint();

            /*
             * 通过ColorMatrixColorFilter 按亮度系数将图像转为黑白
             */
            ColorMatrix cm = new ColorMatrix();

            float[] grayMatrix = {
                    0.299f, 0.587f, 0.114f, 0, 0, // R分量系数
                    0.299f, 0.587f, 0.114f, 0, 0, // G分量系数
                    0.299f, 0.587f, 0.114f, 0, 0, // B分量系数
                    0,      0,      0,      1, 0  // Alpha通道
            };

            cm.set(grayMatrix);

            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpSrc, 0, 0, paint);
        }

        /***
         * 建立颜色矩阵
         */
        private ColorMatrix BuildColorMatrix(float saturation, float contrast, float light){
            // Saturation above 0 grows exponentially: 1 gives 4 and 0.5 gives 2. At or below 0 it
            // is linear, so -1 gives 0, which is gray. Contrast is clamped to -1..1 and shifted to
            // a factor of 0..2, with a translate that keeps mid-gray 128 fixed. Light is clamped
            // the same way and adds up to ±128. For example, contrast 0.5 and light 0.25 give a
            // factor of 1.5 and a translate of -64 + 32 = -32. With all three at 0 the matrix is
            // the identity.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(saturation > 0 ? (float)Math.pow(4.0, saturation) : 1.f + saturation);
            //饱和度结束

            //对比度开始
            contrast = contrast < -1 ? -1 : (contrast > 1 ? 1 : contrast);
            contrast += 1;
            float translate = (1.f - contrast) * 128.f;

            //明暗度开始
            light = light < -1 ? -1 : (light > 1 ? 1 : light);
            light *= 128;

            translate += light;
            float[] matrx = new float[] {
                    contrast, 0, 0, 0, translate,
                    0, contrast, 0, 0, translate,
                    0, 0, contrast, 0, translate,
                    0, 0, 0, 1, 0
            };

            ColorMatrix cmCL = new ColorMatrix(matrx);

            // postConcat applies the saturation first, then contrast and light on its result.
            cm.postConcat(cmCL);

            return cm;
        }

        /**
         * 编辑裁剪
         */
        private Bitmap EditorCut(Bitmap bmpSrc, int x, int y, int width, int height){
            // x and y are clamped into the bitmap, and the width and height are cut down to what
            // remains to the right and below. For example, a 100-wide bitmap with x 80 and width
            // 50 gives width 20.
            int w = bmpSrc.getWidth();
            int h = bmpSrc.getHeight();

            // createBitmap needs a positive width and height, so x must stay below the bitmap's
            // width and the width must be positive; the same holds for y and the height.
            x = x < 0 ? 0 : x;
            x = x > w ? w : x;

            y = y < 0 ? 0 : y;
            y = y > h ? h : y;

            return Bitmap.createBitmap(bmpSrc, x, y, width > (w - x) ? (w - x) : width, height > (h - y) ? (h - y) : height);
        }
    }
}
