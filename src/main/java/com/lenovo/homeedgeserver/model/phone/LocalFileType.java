/*
 * Phone file categories; doUpload routes SAFEBOX uploads to the safe-box transfer table.
 */
package com.lenovo.homeedgeserver.model.phone;

import java.io.Serializable;

public enum LocalFileType implements Serializable {
	WECHAT,
	SAFEBOX,
	PRIVATE,
	DOWNLOAD,
	PICTURE,
	VIDEO,
	AUDIO,
	DOC,
	OTHER,
	APP,
	TORRENT,
	ZIP,
	WECHAT_CACHE,
}
