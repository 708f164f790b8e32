/*
 * Binds audio group rows showing an icon, a name and a file count. The isArtist flag chooses
 * whether each row shows the artist with the artist icon or the album with the album icon.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.AudioDbType;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class AudioTypeListAdapter extends BaseQuickAdapter<AudioDbType, BaseViewHolder> {

  private static final String TAG = "AudioTypeListAdapter";
  public boolean isSelectMode = false;
  public ArrayList<AudioDbType> mAudioDbTypeList;
  private final Context mContext;
  private LoginSession mLoginSession;
  /**
   * Defaults to artist mode; setIsArtist does not redraw, so rows change only when rebound.
   */
  private boolean isArtist = true;

  public AudioTypeListAdapter(Context cTx, LoginSession loginSession,
                              @Nullable ArrayList<AudioDbType> audioDbTypeList) {
    super(R.layout.item_listview_audio_type_db, audioDbTypeList);
    this.mContext = cTx;
    this.mLoginSession = loginSession;
    this.mAudioDbTypeList = audioDbTypeList;
  }

  @Override
  protected void convert(BaseViewHolder holder, AudioDbType data) {
    AudioDbType audioFileDb = data;
    String artist = audioFileDb.getArtist();
    String album = audioFileDb.getAlbumName();
    int fileTypeRes = R.drawable.file_icon_artist;
    if (isArtist) {
      fileTypeRes = R.drawable.file_icon_artist;
      // An empty name or the literal "#" shows the localized unknown-artist text instead.
      holder.setText(R.id.txt_name, (EmptyUtils.isEmpty(artist) || artist.equals("#")) ?
              mContext.getString(R.string.txt_unknow_artist) : data.getArtist());
    } else {
      fileTypeRes = R.drawable.file_icon_album;
      // Same rule as for artists: empty or "#" shows the unknown-album text.
      holder.setText(R.id.txt_name, (EmptyUtils.isEmpty(album) || album.equals("#")) ?
              mContext.getString(R.string.txt_unknow_album) : data.getAlbumName());
    }
    holder.setImageResource(R.id.iv_icon, fileTypeRes);
    // Count and suffix are joined directly, e.g. 12 becomes "12" followed by the suffix string.
    holder.setText(R.id.txt_size, data.getCount() + mContext.getString(R.string.txt_audio_end));
  }

  public void setIsArtist(boolean isArtist) {
    this.isArtist = isArtist;
  }

  public void setLoginSession(LoginSession loginSession) {
    mLoginSession = loginSession;
  }
}
