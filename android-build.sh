#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# (all scopes) to target/aars/ and kotlin-android-extensions.jar to target/kotlin-plugins/.
#  - unzips each AAR; its classes.jar (+ libs/*.jar) -> target/classes, which is on every Maven class
#    path. kotlinc must not write there (the pom makes it compile to target/kotlin-classes).
#  - runs Debian's aapt (v1) over the app's res + each AAR's res -> R.java for the app package and for
#    every library package that has resources (like the AGP does), and target/resources.ap_
#  - writes com/android/tools/test_config.properties (Robolectric binary resources) to test-classes
#  - rewrites the Kotlin Android Extensions plugin for the kotlin-maven-plugin's compiler (Unshade.java)
set -euo pipefail
BASEDIR=$1; TARGET=$2; PKG=$3; OWN_EXTRA=${4:-}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$TARGET/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools"
res_args=(); pkgs=()
for f in "$TARGET"/aars/*.aar; do
  aar=${f%.aar}/
  rm -rf "$aar"; unzip -qo "$f" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    # keeps META-INF/*.kotlin_module: kotlinc needs them for top-level functions (core-ktx isVisible)
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$TARGET/classes"; fi
  done
  rm -f "$TARGET/classes/META-INF/MANIFEST.MF"
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then
    # aapt2-era values that aapt v1 rejects: <id name=".."/> (savedstate 1.1, lifecycle 2.3)
    # and a format= on an android: attr inside a styleable (constraintlayout 2.x)
    find "${aar}res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "${aar}res")
  fi
  # the library's classes use its own R class: one for each library with resources (R.txt not empty)
  if [ -s "${aar}R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)")
  fi
done

pkgs+=(${OWN_EXTRA//:/ })
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$GEN"; mkdir -p "$GEN"
# -S order = priority: the app's res first, then the libraries'
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --custom-package "$PKG" ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$PKG
PROPS

java "$BASEDIR/build-tools/Unshade.java" "$TARGET/kotlin-plugins/kotlin-android-extensions.jar" \
  "$TARGET/kotlin-plugins/kotlin-android-extensions-unshaded.jar"
echo "android-build.sh: R for $PKG + ${#pkgs[@]} library packages, $((${#res_args[@]}/2)) library res dirs"
