#!/usr/bin/env bash
# Called by Maven (initialize): puts the AARs' classes into target/classes (javac and the tests read them there), compiles and links the resources with aapt2,
# generates the R classes and writes Robolectric's test_config.properties.
set -euo pipefail
root=${1:-$(cd "$(dirname "$0")/.." && pwd)}
target=${2:-$root/target}
aar=$target/aar
res=$target/res
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# 1. the AARs (copied into target/aar by maven-dependency-plugin): unpacked, their classes into target/classes
marker=$aar/classes.done.$(ls "$aar"/*.aar | wc -l)
if [ ! -f "$marker" ]; then
  mkdir -p "$target/classes"
  for file in "$aar"/*.aar; do
    dir=$aar/$(basename "$file" .aar)
    rm -rf "$dir" && unzip -qo "$file" -d "$dir"
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  done
  touch "$marker"
fi

# 2. resources
links=()
packages=()
for dir in "$aar"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$res/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$res/$name.zip"
    links+=(-R "$res/$name.zip")
  fi
done
rm -f "$res/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$res/app.zip"
extra=$(printf '%s:' "${packages[@]}")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt2 link -o "$res/app.apk" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  --java "$target/generated-sources/r" --auto-add-overlay --extra-packages "${extra%:}" \
  "${links[@]}" "${assets[@]}" -R "$res/app.zip"

# 3. Robolectric's view of the app
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$res/app.apk
android_custom_package=com.renlevik.plugin.moxi
EOF
