// Filter and totals of the report table.

function init() {
  var match = /[?&]filter=([^&]*)/.exec(window.location.search);
  if (match) {
    document.getElementById('filter').value = decodeURIComponent(match[1].replace(/\+/g, ' '));
  }
  filter();
}

function clearFilter() {
  document.getElementById('filter').value = '';
  filter();
}

// cell() is in sort.js
function cellText(row, column) {
  var c = cell(row, column);
  return c ? c.textContent : '';
}

// the value of a report number in units of its last digit: "12.34%" gives 1234
function units(text) {
  var digits = text.replace(/[^0-9]/g, '');
  return digits === '' ? 0 : parseInt(digits, 10);
}

// formats a sum of units like sample, a number of the same column with fractionDigits digits
function format(sum, fractionDigits, sample) {
  var first = sample.search(/[0-9]/);
  var last = sample.length - 1;
  while (last > first && !/[0-9]/.test(sample.charAt(last))) {
    last--;
  }
  var decimal = sample.charAt(last - fractionDigits);
  var group = decimal === ',' ? '.' : ',';
  var digits = String(sum);
  while (digits.length <= fractionDigits) {
    digits = '0' + digits;
  }
  var integer = digits.substring(0, digits.length - fractionDigits).replace(/\B(?=(\d{3})+$)/g, group);
  return sample.substring(0, first) + integer + decimal
      + digits.substring(digits.length - fractionDigits) + sample.substring(last + 1);
}

function filter() {
  var text = document.getElementById('filter').value.toLowerCase();
  var rows = document.getElementById('coveragetable').tBodies[0].rows;
  var perc = 0, secs = 0;
  for (var i = 0; i < rows.length; i++) {
    var row = rows[i];
    var shown = cellText(row, 'a').toLowerCase().indexOf(text) >= 0
        || cellText(row, 'c').toLowerCase().indexOf(text) >= 0;
    row.style.display = shown ? '' : 'none';
    if (shown) {
      perc += units(cellText(row, 'd'));
      secs += units(cellText(row, 'e'));
    }
  }
  if (rows.length > 0) {
    document.getElementById('totalPerc').textContent = format(perc, 2, cellText(rows[0], 'd'));
    document.getElementById('totalSecs').textContent = format(secs, 3, cellText(rows[0], 'e'));
  }
}
