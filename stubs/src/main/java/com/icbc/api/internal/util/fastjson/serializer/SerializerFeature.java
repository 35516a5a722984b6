// Stand-in for the fastjson serializer features shaded into ICBC's open-platform SDK (com.icbc.api): the ones the
// plug-ins name, each the fastjson feature of the same name.
package com.icbc.api.internal.util.fastjson.serializer;

public enum SerializerFeature {
    /**
     * Only three constants here; fastjson's SerializerFeature enum has many more.
     */
    PrettyFormat, WriteMapNullValue, WriteDateUseDateFormat
}
