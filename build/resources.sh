#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt) onto the class paths, then makes R for the app and every
# library package with Debian's aapt, and the resource package that Robolectric loads. Argument: the R source folder.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target r_dir=$1
rm -rf "$t/aar" "$r_dir" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" "$r_dir"
res=(-S src/main/res) pkgs=()
while IFS=: read -r group artifact type version scope file; do
  [[ $type == aar ]] || continue
  dir=$t/aar/$artifact
  unzip -qo "${file%% *}" -d "$dir"
  out=$t/classes; [[ $scope == test ]] && out=$t/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -qo "$jar" -d "$out"; done
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt 10 rejects some newer forms: rewrite them in the unpacked copies
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(sed 's/^ *//' "$t/aars.txt")
manifest=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $manifest -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A "$t/assets" -J "$r_dir" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/$manifest
android_merged_assets=$PWD/$t/assets
android_custom_package=com.photo.translation
PROPS
