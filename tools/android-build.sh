#!/usr/bin/env bash
# Android steps Maven cannot do by itself. Called by exec-maven-plugin in generate-sources.
#  - unzips each AAR copied by maven-dependency-plugin (target/aars/{main,test})
#  - puts each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
#  - runs Debian aapt: R.java for the app and every library package -> target/generated-sources/r,
#    and the compiled resources apk -> target/app-resources.ap_ (read by Robolectric)
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
BASE=${1:-.}
T=${2:-$BASE/target}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "error: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "error: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=()
pkgs=()
skipped=()
# aapt (v1) refuses the same enum/flag <attr> from two libraries ("Attribute "tintMode" already defined
# with incompatible format"), and androidx 1.0.0 AARs redefine every support-28 resource under the same
# names. When support AARs are present, leave the androidx res dirs out; their R classes are still
# generated (--extra-packages) from the support copies. SKIP_RES_GLOB="" turns this off.
SKIP_RES_GLOB=${SKIP_RES_GLOB-androidx.*}
have_support=false
ls "$T/aars/main"/com.android.support.*.aar >/dev/null 2>&1 && have_support=true
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = main ] || continue
    name=$(basename "$dir")
    if $have_support && [ -n "$SKIP_RES_GLOB" ] && [[ "$name" == $SKIP_RES_GLOB ]]; then
      [ -d "$dir/res" ] && skipped+=("$name")
    elif [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    # library code references <its package>.R, so generate an R class there if it has resources in scope
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: $(( ${#res_args[@]} / 2 )) library res dirs; extra R packages: $extra"
[ ${#skipped[@]} -eq 0 ] || echo "aapt: res dirs left out (support copies used): ${skipped[*]}"

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/app-resources.ap_"

# MsgProtobuf (the chat frames) from src/main/proto, with the protoc that Maven copied
PROTOC="$T/protoc/protoc.exe"
chmod +x "$PROTOC"
rm -rf "$T/generated-sources/proto"
mkdir -p "$T/generated-sources/proto"
"$PROTOC" --java_out=lite:"$T/generated-sources/proto" -I "$BASE/src/main/proto" "$BASE"/src/main/proto/*.proto
