/*
 * Renders participant video tiles for a WebRTC session. Each tile is a square TextureViewRenderer
 * with role, name and status overlays. Every PersonVideo carries its video track and the renderer
 * that track currently feeds, stored as its video sink. Each bind detaches that old sink, attaches
 * the track to this holder's renderer when playing is allowed, and saves the renderer back as the
 * new sink. This keeps a track from drawing into a recycled renderer that now shows another
 * person. The shared EglBase supplies the rendering context when a renderer is first set up.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.view.TextureViewRenderer;

import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoTrack;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private EglBase eglBase;
    private Context mContext;
    /**
     * Used as given, not copied; getItemCount reads its size directly, so it must be non-null.
     */
    private List<PersonVideo> personVideos;

    public VideoListAdapter(EglBase eglBase,List<PersonVideo> personVideos,Context context){
        this.eglBase = eglBase;
        this.personVideos = personVideos;
        this.mContext  = context;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_item,viewGroup,false);
        // Before layout, params.width is the width from the item layout, so the first height
        // copies it. The listener below then squares the tile using its real measured height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = params.width;
        view.setLayoutParams(params);
        //通过ViewTreeObserver取到最终实际的宽高
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so every layout pass makes the width and height
                // equal to the measured height; for example, a tile 240 pixels high becomes 240 by
                // 240.
                int height = view.getMeasuredHeight();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = height;
                params.height = height;
                view.setLayoutParams(params);
            }
        });
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, int i) {
        PersonVideo personVideo = personVideos.get(i);
        // A holder's renderer is set up only once. The id it receives is therefore that of the
        // first PersonVideo bound to it, and later binds reuse the renderer as it is.
        if(!videoViewHolder.textureViewRenderer.isInit()){
            videoViewHolder.textureViewRenderer.init(eglBase.getEglBaseContext(), null,personVideo.getId());
            videoViewHolder.textureViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
        // When the person is neither present nor the controller, the wait view keeps whatever
        // visibility the holder's previous bind left.
        if(personVideo.isPresent()){
            videoViewHolder.waitView.setVisibility(View.GONE);
        }else if(personVideo.isController()){
            videoViewHolder.waitView.setVisibility(View.VISIBLE);
        }

        if(personVideo.getVideoTrack() != null ){
            boolean play = true;
            // Isolated or no-play persons get no video, but their old sink is still removed below.
            if(personVideo.isIsolation()||personVideo.isNoplay() ){
                play = false;
            }
            if(personVideo.isLocalUser()){
                //如果有就先移除
                if( personVideo.getVideoSink()!= null) {
                    // Removing the previous sink first stops the track from also drawing into a
                    // renderer that may now belong to another row.
                    personVideo.getVideoTrack().removeSink(personVideo.getVideoSink());
                }
                if(play){
                    // Local video draws over the face background; the remote branch clears the
                    // background with resource 0.
                    videoViewHolder.roleFaceBg.setBackgroundResource(R.drawable.min_face);
                    // Unlinking first detaches whatever track this recycled renderer showed
                    // before, so the renderer never holds two tracks.
                    videoViewHolder.textureViewRenderer.unLinkVieoTrack();
                    personVideo.getVideoTrack().addSink(videoViewHolder.textureViewRenderer);// 本地视频链接到view
                    videoViewHolder.textureViewRenderer.setCurrenVieoTrack(personVideo.getVideoTrack());//关联到tack上
                }else{
                    videoViewHolder.textureViewRenderer.unLinkVieoTrack();
                }
            }else{
                VideoTrack currentVideoTrack = personVideo.getVideoTrack();
                videoViewHolder.roleFaceBg.setBackgroundResource(0);
                if(personVideo.getVideoSink() != null&&currentVideoTrack!= null){
                    // Errors from removeSink and addSink on a remote track are only logged. The
                    // bind carries on, so the row still gets its labels and status icons.
                    try {
                        currentVideoTrack.removeSink(personVideo.getVideoSink());
                    }catch (Exception e){
                        Log.e("removeSink", "onBindViewHolder: "+e );
                    }
                }
                if(  play ) {
                    videoViewHolder.textureViewRenderer.unLinkVieoTrack();
                    if(currentVideoTrack!= null){
                        try {
                            currentVideoTrack.addSink(videoViewHolder.textureViewRenderer);
                        }catch (Exception e){
                            Log.e("addSink", "onBindViewHolder: "+e );
                        }
                    }
                    videoViewHolder.textureViewRenderer.setCurrenVieoTrack(currentVideoTrack);
                }else{
                    videoViewHolder.textureViewRenderer.unLinkVieoTrack();//取消视频通道
                }
            }
            // The renderer is saved as the sink only while playing, so the next bind knows what to
            // detach. When not playing, the sink is cleared and there is nothing to remove.
            if(play){
                personVideo.setVideoSink(videoViewHolder.textureViewRenderer);
            }else{
                personVideo.setVideoSink(null);
            }

        }

        videoViewHolder.waitingRoleName.setText(personVideo.getDisplayRole());
        // Shows role and name joined by a space, or whichever one is non-null. With both null, the
        // text keeps the value from the holder's previous bind.
        if(personVideo.getDisplayRole()!=null&&personVideo.getDisplayName()!=null){
            videoViewHolder.displayName.setText(personVideo.getDisplayRole()+" "+personVideo.getDisplayName());
        }else if(personVideo.getDisplayRole()!=null&&personVideo.getDisplayName()==null){
            videoViewHolder.displayName.setText(personVideo.getDisplayRole());
        }else if(personVideo.getDisplayRole()==null&&personVideo.getDisplayName()!=null){
            videoViewHolder.displayName.setText(personVideo.getDisplayName());
        }
        videoViewHolder.roleColor.setBackgroundColor(personVideo.getColor(mContext));

        if(personVideo.isIsolation()){
            videoViewHolder.isolate.setVisibility(View.VISIBLE);
        }else{
            videoViewHolder.isolate.setVisibility(View.GONE);
        }

        if(personVideo.isMute()){
            // A muted tile whose id starts with "screen" never shows the muted icon; that icon
            // keeps its previous visibility.
            if(!personVideo.getId().startsWith("screen"))
                videoViewHolder.disableVoice.setVisibility(View.VISIBLE);
        }else{
            videoViewHolder.disableVoice.setVisibility(View.GONE);
        }

        if(personVideo.isNoplay()){
            videoViewHolder.disableVideo.setVisibility(View.VISIBLE);
        }else{
            videoViewHolder.disableVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return personVideos.size();
    }


    static class VideoViewHolder extends RecyclerView.ViewHolder{

        private TextureViewRenderer textureViewRenderer;
        private View waitView;
        private TextView waitingRoleName;
        private TextView displayName;
        private View roleColor;
        private View roleFaceBg;
        private View defaultIsolateBg;
        private View disableVoice;
        private View disableVideo;
        private View isolate;

        private View frame_content_modal;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            textureViewRenderer = (TextureViewRenderer) itemView.findViewById(R.id.item_video_sink);
            waitView = itemView.findViewById(R.id.item_waiting_judge);
            waitingRoleName = itemView.findViewById(R.id.item_text_rolename);
            displayName = itemView.findViewById(R.id.item_display_name);
            roleColor = itemView.findViewById(R.id.item_role_label);
            roleFaceBg = itemView.findViewById(R.id.item_role_face_bg);
            defaultIsolateBg = itemView.findViewById(R.id.item_default_isolate_bg);
            disableVoice = itemView.findViewById(R.id.view_disable_voice);
            disableVideo = itemView.findViewById(R.id.view_disable_video);
            isolate = itemView.findViewById(R.id.view_isolate);

        }
    }


}
