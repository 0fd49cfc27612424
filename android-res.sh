#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that Maven copied to target/aars, puts their
# classes in target/classes (androidx.test's in target/test-classes), makes R and the resource apk
# with aapt, and writes the test_config.properties through which Robolectric finds them.
set -e
t=$1
cd "$(dirname "$0")"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar-unpacked/$n
  case $n in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  if [ ! -f "$d/AndroidManifest.xml" ] || [ ! -f "$out/.unpacked-$n" ]; then
    unzip -q -o "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    touch "$out/.unpacked-$n"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.xiaomi.miui.music.player
PROPS
