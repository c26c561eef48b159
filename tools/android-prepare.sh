#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven resolved into a module's class output and, for the
# main library set, runs one aapt over the app's res/ and the libraries' res/, generating the libraries'
# R classes and the resource table that Robolectric reads.
# Usage: android-prepare.sh <module dir> <repo root> <main|test>
set -euo pipefail
mod=$1; root=$2; kind=$3
cd "$mod"
out=target/classes
mkdir -p target/aar/x "$out"
framework=/usr/share/android-framework-res/framework-res.apk

tr ':' '\n' < target/aar/classpath.txt | { grep '\.aar$' || true; } > target/aar/list.txt
resdirs=(); pkgs=()
while read -r aar; do
  name=$(basename "$aar" .aar)
  x=target/aar/x/$name
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    touch "$x/.done"
  fi
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    resdirs+=("$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done < target/aar/list.txt

[ "$kind" = main ] || exit 0

# aapt 10 (API 29 framework) reads library res written for aapt2: fix what it can't read.
known=target/aar/framework-attrs.txt
# (written whole or not at all: a run without aapt must not leave an empty list behind)
[ -f "$known" ] || { aapt dump resources "$framework" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | LC_ALL=C sort -u > "$known.part" && mv "$known.part" "$known"; }
rm -rf target/aar/res; mkdir -p target/aar/res
fixed=()
for i in "${!resdirs[@]}"; do
  d=target/aar/res/$i
  cp -r "${resdirs[$i]}" "$d"
  find "$d" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g'
  used=$(grep -rhoE 'android:[A-Za-z0-9_]+' "$d" | sed 's/android://' | LC_ALL=C sort -u || true)
  for a in $(LC_ALL=C comm -23 <(echo "$used") "$known"); do
    find "$d" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e "s/<attr name=\"android:$a\"\s*\/>//g; s/\s+android:$a=\"[^\"]*\"//g; s/<item name=\"android:$a\">.*?<\/item>//gs"
  done
  fixed+=(-S "$d")
done

gen=target/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" target/android
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
# The manifest names attributes newer than aapt 10's framework (API 29); Robolectric reads the full one.
sed -e '/android:localeConfig=/d' -e 's/|microphone|camera//' "$root/src/main/AndroidManifest.xml" > target/android/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M target/android/AndroidManifest.xml -I "$framework" \
  -S "$root/src/main/res" "${fixed[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$gen" -F target/android/resources.ap_

# The hand-written R.java files are the app's R classes.
rm -rf "$gen/fm"
# androidx.core reads ColorStateListItem_android_lStar, an attribute aapt 10 does not know.
core=$gen/androidx/core/R.java
if [ -f "$core" ] && ! grep -q ColorStateListItem_android_lStar "$core"; then
  idx=$(sed -n 's/.*int ColorStateListItem_lStar=\([0-9]*\);.*/\1/p' "$core" | head -1)
  perl -pi -e "s/(public static int ColorStateListItem_lStar=)/public static int ColorStateListItem_android_lStar=$idx;\n        \$1/" "$core"
fi

mkdir -p "$out/com/android/tools"
cat > "$out/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$mod/target/android/resources.ap_
android_custom_package=fm.here.revived.debug
EOF
