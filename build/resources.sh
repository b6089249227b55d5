#!/bin/bash
# Packages src/main/res with Debian's aapt2, giving each resource the id that R.java holds,
# and writes the config Robolectric reads to find the packaged resources.
set -e
cd "$(dirname "$0")/.."
M2="${1:-$HOME/.m2/repository}"
PKG=com.lansano.app.android.yuejing
T=target
mkdir -p $T/res $T/test-config/com/android/tools $T/monitor
awk -v p=$PKG '/static final class/ {t=$5} /static final int/ {split($5, a, "[=;]"); print p ":" t "/" a[1] " = " a[2]}' \
    src/main/java/com/lansano/app/android/yuejing/R.java > $T/stable-ids.txt
rm -f $T/res/compiled.zip
aapt2 compile --dir src/main/res -o $T/res/compiled.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --stable-ids $T/stable-ids.txt -A src/main/assets $T/res/compiled.zip
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
PROPS
(cd $T/monitor && unzip -o -q "$M2/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
