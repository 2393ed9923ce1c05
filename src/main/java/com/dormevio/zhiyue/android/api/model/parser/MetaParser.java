/*
 * Turns a JSON string into a PushVO; parse failures surface as the DataParserException that
 * JsonParser.getValueEx declares.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

public class MetaParser {

    public PushVO toPushVo(String json) throws DataParserException {
        return JsonParser.getValueEx(json, PushVO.class);
    }
}
