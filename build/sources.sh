# Lays out the sources that the app compiles: a tree of links to src/main/java and to each
# stand-in library in stubs/ (all but stubs/server), and one to src/test/java, less the files
# build/excluded.txt lists (the files that don't compile yet; the list only shrinks).
# Usage: sources.sh BUILD_DIR [PREFIX[,PREFIX...]]: files under a PREFIX (a path such as
# src/main/java/cn/callalin/android/core/) come in even when listed, for trying a part;
# @FILE reads the prefixes from FILE, one a line.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1/src
rm -rf "$out" "$1/test-src"; mkdir -p "$out" "$1/test-src"
cp -rs "$root/src/main/java/." "$out/"
[ ! -d "$root/src/test/java" ] || cp -rs "$root/src/test/java/." "$1/test-src/"
for d in "$root"/stubs/*/; do
  [ "$(basename "$d")" = server ] || cp -rs "$d." "$out/"
done
if [[ ${2:--} == @* ]]; then mapfile -t inc < "${2#@}"; else IFS=, read -ra inc <<< "${2:--}"; fi
grep -v '^\s*\(#\|$\)' "$root/build/excluded.txt" | while read -r f; do
  for p in "${inc[@]}"; do [ "$p" != - ] && [[ $f == $p* ]] && continue 2; done
  rm -f "$out/${f#src/main/java/}" "$1/test-src/${f#src/test/java/}"
done
