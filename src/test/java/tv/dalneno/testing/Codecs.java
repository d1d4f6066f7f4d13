/*
 * Registers two software decoders, H.264 video and AAC audio, with Robolectric's codec shadows.
 * install calls add once per codec. add describes the codec's capabilities in the shadow codec
 * list, so that a lookup by MIME type finds it, and then gives ShadowMediaCodec a config whose
 * decoder copies each input buffer unchanged into its output buffer. profileLevels turns {profile,
 * level} pairs into the array the capabilities builder takes.
 */
package tv.dalneno.testing;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Robolectric has no video or audio decoder: registers pass-through H.264 and AAC decoders (the stand-in
 * clips' codecs) with Robolectric's codec shadows so that ExoPlayer finds them and plays. Call in @Before
 * (codec shadows are reset between tests).
 */
public final class Codecs {
    private Codecs() {}

    public static void install() {
        // The video decoder claims Baseline, Main and High profiles up to level 5.2 and outputs
        // flexible YUV420.
        add("test.decoder.avc", MediaFormat.MIMETYPE_VIDEO_AVC,
                profileLevels(new int[][] {
                        {CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCLevel52},
                        {CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCLevel52},
                        {CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel52}}),
                new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible});
        // The audio decoder claims AAC-LC with level 0 and lists no colour formats.
        add("test.decoder.aac", MediaFormat.MIMETYPE_AUDIO_AAC,
                profileLevels(new int[][] {{CodecProfileLevel.AACObjectLC, 0}}), new int[0]);
    }

    /**
     * Each row {profile, level} becomes one CodecProfileLevel, kept in the same order.
     */
    private static CodecProfileLevel[] profileLevels(int[][] pairs) {
        CodecProfileLevel[] levels = new CodecProfileLevel[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            levels[i] = new CodecProfileLevel();
            levels[i].profile = pairs[i][0];
            levels[i].level = pairs[i][1];
        }
        return levels;
    }

    private static void add(String name, String mime, CodecProfileLevel[] levels, int[] colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(false)
                .setProfileLevels(levels)
                .setColorFormats(colorFormats)
                .build();
        // Marked as a software-only decoder so that it is listed as an available codec for its
        // MIME type.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(false)
                .setIsSoftwareOnly(true)
                .setCapabilities(capabilities)
                .build());
        // Both buffers hold 200,000 bytes. The codec function copies the input into the output
        // unchanged.
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(
                /* inputBufferSize= */ 200_000, /* outputBufferSize= */ 200_000, (in, out) -> out.put(in));
        // Registered under both its name and its MIME type, so a codec created by either one gets
        // this config.
        ShadowMediaCodec.addDecoder(name, config);
        ShadowMediaCodec.addDecoder(mime, config);
    }
}
