#!/usr/bin/env bash
# Unpacks the library AARs, puts their classes where the compilers see them, links the app's and
# the libraries' resources with Debian's aapt into R.java and target/resources.ap_, and writes the
# config Robolectric reads to find the app. Called by the pom in generate-sources.
set -euo pipefail
base=$1; target=$2
un=$target/aar-unpacked; gen=$target/generated-sources/r
mkdir -p "$un" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
packages=()
res_args=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$un/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 forms: ids declared as <id/>, format on android: attributes, forward @id/ uses
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' \
        -e 's#"@id/#"@+id/#g'
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# aapt 1 refuses the assets' Chinese file names, so they go into the package here.
python3 - "$target/resources.ap_" "$base/src/main/assets" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'a', zipfile.ZIP_DEFLATED) as apk:
    for name in sorted(os.listdir(sys.argv[2])):
        apk.write(os.path.join(sys.argv[2], name), 'assets/' + name)
PY
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.philips.h.android
CFG
