#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their bytecode on the
# class path (target/classes, test AARs: target/test-classes), and runs Debian's aapt
# over the app's res/ plus every library res/ to make
#   - R.java for the app package (final ints, so switch/case works) and for every
#     library package (androidx.core.R, androidx.fragment.R, ...), same ids,
#   - the compiled resource APK (resources.arsc + binary XML) that Robolectric loads.
# Called from maven-antrun-plugin with these variables set:
: "${TARGET:?}" "${MANIFEST:?}" "${APP_RES:?}" "${FRAMEWORK_RES:?}" "${R_DIR:?}" "${RES_APK:?}"
set -euo pipefail

AAR_FILES="$TARGET/aar-files"   # filled by dependency:copy-dependencies (main/: runtime scope, test/: all)
AAR_DIR="$TARGET/aar"           # unpacked AARs
CLASSES="$TARGET/classes"
TEST_CLASSES="$TARGET/test-classes"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # zip dest [unzip args...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  unzip -q -o "$zip" -d "$dest" "$@"
}

rm -rf "$AAR_DIR" "$R_DIR"
mkdir -p "$AAR_DIR" "$R_DIR" "$CLASSES" "$TEST_CLASSES" "$(dirname "$RES_APK")"

res_args=()
pkgs=()
for scope in main test; do
  [ -d "$AAR_FILES/$scope" ] || continue
  dest=$CLASSES; [ "$scope" = test ] && dest=$TEST_CLASSES
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # test/ holds every AAR (excludeScope cannot subtract runtime); keep the test-only ones
    if [ "$scope" = test ] && [ -e "$AAR_FILES/main/$(basename "$aar")" ]; then continue; fi
    d="$AAR_DIR/$scope/$(basename "$aar" .aar)"
    unzip_to "$aar" "$d"
    # library bytecode (+ any jars bundled in libs/)
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_to "$jar" "$dest"; fi
    done
    [ "$scope" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt (v1) does not know the <id name=".."/> shorthand that newer AARs use
      { grep -rl '<id ' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
      # framework-res.apk is API 29: drop references to newer framework attributes
      { grep -rlE 'android:(lStar)' "$d/res" || true; } | xargs -r sed -i -E '/android:(lStar)/d'
      res_args+=(-S "$d/res")
    fi
    # every library that has an R class gets one generated (same ids as the app's R)
    if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  done
done


extra=""
if [ ${#pkgs[@]} -gt 0 ]; then extra=$(IFS=:; echo "${pkgs[*]}"); fi

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$APP_RES" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_DIR" \
  ${extra:+--extra-packages "$extra"} \
  -F "$RES_APK"
set +x

# androidx.core reads R.styleable.ColorStateListItem_android_lStar (API 31 attr, dropped
# above). Alias it to the library's own lStar index so ColorStateListInflaterCompat
# (ContextCompat.getColorStateList on an XML selector) does not die with NoSuchFieldError.
grep -rl 'int ColorStateListItem_lStar = ' "$R_DIR" | while read -r f; do
  grep -q 'ColorStateListItem_android_lStar = ' "$f" ||
    sed -i -E 's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$f"
done
