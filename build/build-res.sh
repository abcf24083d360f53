# Unpacks the AARs that Maven copied to BUILD_DIR/aar, then links src/main/res with their res by
# Debian's aapt against framework-res.apk: R classes for the app's R packages and each AAR's package,
# and BUILD_DIR/resources.ap_, the resource APK that Robolectric loads.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
b=$1
res=(-S "$root/src/main/res")
pk=(cn.callalin.android.voyager.lib cn.callalin.android.framework.core cn.callalin.android.feedback.lib)
mkdir -p "$b/generated-sources/r" "$root/src/main/res"
for a in "$b"/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -o -q "$a" -d "$d"; }
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ ! -d "$root/src/main/assets" ] || assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$b/generated-sources/r" -F "$b/resources.ap_"
