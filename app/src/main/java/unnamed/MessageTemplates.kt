package unnamed

/**
 * Push texts for messages without text content; each takes the sender name as its one argument.
 */
class MessageTemplates {
    @JvmField val imageTemplate = "%s发来一张图片"
    @JvmField val audioTemplate = "%s发来一段语音"
    @JvmField val videoTemplate = "%s发来一段视频"
    @JvmField val fileTemplate = "%s发来一个文件"
    @JvmField val locationTemplate = "%s发来一个位置"
    /**
     * customTemplate and defaultTemplate hold the same text. Changing one does not change the
     * other.
     */
    @JvmField val customTemplate = "%s发来一条消息"
    @JvmField val avchatTemplate = "%s邀请你视频通话"
    @JvmField val defaultTemplate = "%s发来一条消息"
}
