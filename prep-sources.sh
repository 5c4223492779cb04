#!/usr/bin/env bash
# Copies the app's sources (SRC) to OUT, leaving out the files named in LIST (paths relative to SRC,
# one per line: the pom's excluded.sources), so that kotlinc and javac both compile the same set.
set -euo pipefail
SRC=$1; OUT=$2; LIST=${3:-}
rm -rf "$OUT"; mkdir -p "$OUT"; cp -a "$SRC/." "$OUT/"
while read -r f; do
  [ -z "$f" ] && continue
  [ -f "$OUT/$f" ] || { echo "prep-sources.sh: listed file $f does not exist" >&2; exit 1; }
  rm "$OUT/$f"
done <<<"$(printf '%s\n' "$LIST" | sed 's/^[[:space:]]*//; s/[[:space:]]*$//')"
echo "prep-sources.sh: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) source files in $OUT"
