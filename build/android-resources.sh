#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin before compiling):
# opens the AARs that maven-dependency-plugin copied, puts their classes on the class paths
# (main AARs into target/classes, test-only ones into target/test-classes), makes every R class
# and the resource apk in one aapt run, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
package=$2
aars=$target/aar
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for scope in main test; do
  for file in "$target/aar-files/$scope"/*.aar; do
    name=$(basename "$file" .aar)
    [ "$scope" = test ] && [ -e "$aars/main/$name" ] && continue
    mkdir -p "$aars/$scope/$name"
    unzip -qo "$file" -d "$aars/$scope/$name"
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for jar in "$aars/$scope/$name/classes.jar" "$aars/$scope/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
  done
done

# aapt v1 reads neither <id name="x"/> nor the android:lStar attribute that aapt2-era AARs hold.
find "$aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr[^>]*name="android:lStar"[^>]*/>##g'

res=(-S src/main/res)
packages=()
for dir in "$aars"/main/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$target/classes" $(find "$target/generated-sources/r" -name '*.java')

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
