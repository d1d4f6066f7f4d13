#!/bin/sh
# Part of the stand-in for the content server the app's DalneNoApi talks to: remakes the small media
# files in stubs/media/ (clips, covers, placeholder APK). Needs ffmpeg and python3; nothing is fetched.
# The .vtt subtitles and the release-notes text are written by hand.
set -e
cd "$(dirname "$0")/media"
NOTE="stand-in for the content server the app's DalneNoApi talks to: sample clip"
clip() { # name size rate tone source
  ffmpeg -y -loglevel error -f lavfi -i "$5=size=$2:rate=$3" -f lavfi -i "sine=frequency=$4" -t 2 \
    -c:v libx264 -profile:v baseline -pix_fmt yuv420p -b:v 90k -c:a aac -b:a 24k -ac 1 \
    -metadata comment="$NOTE" -movflags +faststart "$1"
}
clip clip1.mp4 160x90 15 440 testsrc          # landscape 16:9
clip clip2-wide.mp4 256x72 15 660 testsrc2    # landscape, very wide
clip clip3-portrait.mp4 90x160 15 550 testsrc # portrait 9:16
python3 - <<'EOF'
import struct, zlib, zipfile
NOTE = b"stand-in for the content server the app's DalneNoApi talks to: cover image"
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
def cover(name, back, front, w=120, h=160):
    # two-colour palette image: index 0 = background, 1 = inner rectangle
    rows = b"".join(b"\x00" + bytes(1 if 20 <= x < w - 20 and 40 <= y < h - 40 else 0 for x in range(w))
                    for y in range(h))
    png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
    png += chunk(b"PLTE", bytes(back + front)) + chunk(b"tEXt", b"Comment\x00" + NOTE)
    png += chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    open(name, "wb").write(png)
cover("cover-rose.png", (178, 58, 92), (240, 170, 190))
cover("cover-slate.png", (44, 62, 92), (120, 150, 200))
cover("cover-moss.png", (70, 110, 60), (180, 210, 140))
cover("cover-amber.png", (200, 120, 30), (250, 210, 120))
with zipfile.ZipFile("update.apk", "w", zipfile.ZIP_DEFLATED) as z:
    z.comment = b"placeholder APK from the stand-in content server; not installable"
    z.writestr("README.txt", "Placeholder for the DalneNo 1.2.0 (code 14) update download.\n")
EOF
ls -l
