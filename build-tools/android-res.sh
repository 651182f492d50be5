#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aar-files/{main,test}, puts their classes
# where Maven's compiler/surefire see them, and links all resources with aapt (v1).
# Usage: android-res.sh <basedir> <build-dir>
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
APP_PKG=com.norvefen.divisionmemorizer

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$TARGET/aar" "$TARGET/aar-test-classes" "$TARGET/generated-sources/aapt"
mkdir -p "$TARGET/classes" "$TARGET/aar-test-classes" "$TARGET/generated-sources/aapt"

res_args=()
pkgs=()
for scope in main test; do
  for aar in "$TARGET"/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$TARGET/aar/$scope/$name"
    extract "$aar" "$dir"
    # library classes: main -> target/classes (on Maven's compile+test classpath),
    #                  test -> target/aar-test-classes (surefire additionalClasspathElements)
    if [ $scope = main ]; then cls="$TARGET/classes"; else cls="$TARGET/aar-test-classes"; fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$cls"; fi
    done
    if [ $scope = main ]; then
      # aapt v1 does not know the <id name="x"/> tag (AAPT2 syntax, lifecycle >= 2.3, savedstate >= 1.1)
      if [ -d "$dir/res" ]; then
        { grep -rlE '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      fi
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      # R class needed for every library that has resources (non-empty R.txt)
      if [ -s "$dir/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && pkgs+=("$p")
      fi
    fi
  done
done
rm -f "$TARGET"/classes/META-INF/*.kotlin_module

extra=$(IFS=:; echo "${pkgs[*]}")
echo "aapt: linking $(( ${#res_args[@]} / 2 )) library res dirs; R for $APP_PKG + ${#pkgs[@]} library packages"
set -x
"$AAPT" package -f -m \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --auto-add-overlay \
  --extra-packages "$extra" \
  -J "$TARGET/generated-sources/aapt" \
  -F "$TARGET/resources.ap_"
